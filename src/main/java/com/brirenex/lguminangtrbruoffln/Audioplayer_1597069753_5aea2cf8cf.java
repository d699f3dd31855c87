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
        access$3300(this, item, result);
    }

    void clearTrackInfo() {
        access$5300(this);
    }

    void updateTrackInfo() {
        access$5100(this);
    }

    void prepareTrackInfoDialog() {
        access$5500(this);
    }
}
