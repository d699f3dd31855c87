package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071569_ff7606ce4d, as its callbacks use it. */
class Audioplayer_1597071569_ff7606ce4d extends AudioplayerActivity {
    boolean infoShown;

    void onItemResult(AudioItem item, LoadResult result) {
        access$3300(this, item, result);
    }

    void finishTrackInfoRequest() {
        access$5300(this);
    }

    void applyTrackInfo() {
        access$5100(this);
    }

    void prepareTrackInfoDialog() {
        access$5500(this);
    }
}
