package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071960_facfff9926, as its callbacks use it. */
class Audioplayer_1597071960_facfff9926 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoYear;
    String infoPath;
    boolean infoDialogShown;

    void onLoadResult(AudioItem item, LoadResult result) {
        access$3300(this, item, result);
    }

    void clearTrackInfoRequest() {
        access$5300(this);
    }

    void prepareInfoDialog() {
        access$5100(this);
    }

    void updateControls() {
        access$5500(this);
    }
}
