package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102734_038ea4294f, as its callbacks use it. */
class Audioplayer_1597102734_038ea4294f extends AudioplayerActivity {
    String mediaPath;
    String title;
    String artist;
    String album;
    String genre;
    String duration;
    boolean infoReady;

    static void handleItemLoaded(Audioplayer_1597102734_038ea4294f activity, AudioItem item, LoadResult result) {
        access$3300(activity, item, result);
    }

    static void resetTrackInfo(Audioplayer_1597102734_038ea4294f activity) {
        access$5300(activity);
    }

    static void applyTrackInfo(Audioplayer_1597102734_038ea4294f activity) {
        access$5100(activity);
    }

    static void refreshDialogState(Audioplayer_1597102734_038ea4294f activity) {
        access$5500(activity);
    }
}
