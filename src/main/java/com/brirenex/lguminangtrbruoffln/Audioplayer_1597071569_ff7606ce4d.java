/*
 * Adds a boolean and four instance forwarders to AudioplayerActivity, each passing this activity
 * to an inherited helper; onItemResult and applyTrackInfo reach playLoadedFile and
 * fillTrackInfoDialog under different names.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071569_ff7606ce4d, as its callbacks use it. */
class Audioplayer_1597071569_ff7606ce4d extends AudioplayerActivity {
    boolean infoShown;

    void onItemResult(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void applyTrackInfo() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
