package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102325_0df62c635b, as its callbacks use it. */
class Audioplayer_1597102325_0df62c635b extends AudioplayerActivity {
    String currentTrackTitle;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoFileName;
    boolean trackInfoReady;

    void onTrackLoaded(AudioItem item, LoadResult result) {
        access$3300(this, item, result);
    }

    void stopTrackInfoLookup() {
        access$5300(this);
    }

    void setStatusMessage() {
        access$5100(this);
    }

    void refreshPlayerControls() {
        access$5500(this);
    }
}
