/*
 * Adds two String fields, a boolean and four instance forwarders to AudioplayerActivity;
 * clearTrackInfoRequest and prepareInfoDialog call finishTrackInfoRequest and fillTrackInfoDialog
 * with this activity, despite their different names.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071960_facfff9926, as its callbacks use it. */
class Audioplayer_1597071960_facfff9926 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoYear;
    String infoPath;
    boolean infoDialogShown;

    void onLoadResult(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void clearTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void prepareInfoDialog() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
