/*
 * Adds track-info fields and a ready flag, and wraps the static helpers as instance methods:
 * playing a load result, ending the info request, filling dialog 2 and refreshing the controls.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597069753_5aea2cf8cf, as its callbacks use it. */
class Audioplayer_1597069753_5aea2cf8cf extends AudioplayerActivity {
    String infoDetail;
    String infoSubDetail;
    String infoExtraDetail;
    String infoText;
    String infoLength;
    boolean trackInfoReady;

    void onAudioItemLoaded(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void updateTrackInfo() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
