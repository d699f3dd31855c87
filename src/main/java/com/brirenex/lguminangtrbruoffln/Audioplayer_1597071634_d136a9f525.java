/*
 * Adds two String fields, a boolean and four instance forwarders to AudioplayerActivity. Each
 * forwarder passes this activity to an inherited helper, and handleLoadResult and
 * refreshTrackViews call playLoadedFile and fillTrackInfoDialog.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071634_d136a9f525, as its callbacks use it. */
class Audioplayer_1597071634_d136a9f525 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoPath;
    boolean showingTrackInfo;

    void handleLoadResult(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void refreshTrackViews() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
