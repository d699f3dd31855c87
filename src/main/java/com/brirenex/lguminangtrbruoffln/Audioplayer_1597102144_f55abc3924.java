package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102144_f55abc3924, as its callbacks use it. */
class Audioplayer_1597102144_f55abc3924 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoPath;
    boolean showingTrackInfo;

    static void handleLoadResult(Audioplayer_1597102144_f55abc3924 activity, AudioItem item, LoadResult result) {
        access$3300(activity, item, result);
    }

    static void clearTrackInfo(Audioplayer_1597102144_f55abc3924 activity) {
        access$5300(activity);
    }

    static void updateTrackInfo(Audioplayer_1597102144_f55abc3924 activity) {
        access$5100(activity);
    }

    static void prepareTrackInfoDialog(Audioplayer_1597102144_f55abc3924 activity) {
        access$5500(activity);
    }
}
