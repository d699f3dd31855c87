/*
 * Adds two fields, a flag and two static forwarders to AudioplayerActivity. The forwarders take
 * the activity explicitly and reach playLoadedFile and fillTrackInfoDialog without an instance
 * reference.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102144_f55abc3924, as its callbacks use it. */
class Audioplayer_1597102144_f55abc3924 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoPath;
    boolean showingTrackInfo;

    static void handleLoadResult(Audioplayer_1597102144_f55abc3924 activity, AudioItem item, LoadResult result) {
        playLoadedFile(activity, item, result);
    }

    static void updateTrackInfo(Audioplayer_1597102144_f55abc3924 activity) {
        fillTrackInfoDialog(activity);
    }
}
