package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071634_d136a9f525, as its callbacks use it. */
class Audioplayer_1597071634_d136a9f525 extends AudioplayerActivity {
    String errorPlaylistId;
    String infoPath;
    boolean showingTrackInfo;

    void handleLoadResult(AudioItem item, LoadResult result) {
        access$3300(this, item, result);
    }

    void clearTrackInfo() {
        access$5300(this);
    }

    void refreshTrackViews() {
        access$5100(this);
    }

    void prepareDialog() {
        access$5500(this);
    }
}
