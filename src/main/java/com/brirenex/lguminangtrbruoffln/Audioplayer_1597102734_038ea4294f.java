/*
 * Adds six String fields, a ready flag and two static forwarders to AudioplayerActivity; the
 * forwarders take the activity as a parameter and pass it to playLoadedFile and
 * fillTrackInfoDialog.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102734_038ea4294f, as its callbacks use it. */
class Audioplayer_1597102734_038ea4294f extends AudioplayerActivity {
    String mediaPath;
    String title;
    String artist;
    String album;
    String genre;
    String url;
    boolean infoReady;

    static void handleItemLoaded(Audioplayer_1597102734_038ea4294f activity, AudioItem item, LoadResult result) {
        playLoadedFile(activity, item, result);
    }

    static void applyTrackInfo(Audioplayer_1597102734_038ea4294f activity) {
        fillTrackInfoDialog(activity);
    }
}
