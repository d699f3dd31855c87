/*
 * Adds to AudioplayerActivity the track fields that the $17 and $18 callbacks fill, plus four
 * instance forwarders those callbacks call, each passing this activity to an inherited helper.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597101607_73964015c6, as its callbacks use it. */
class Audioplayer_1597101607_73964015c6 extends AudioplayerActivity {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackLocation;
    /**
     * Both callbacks set this to true only after updateDisplay returns; nothing shown resets it.
     */
    boolean trackInfoLoaded;

    void onItemLoaded(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void updateDisplay() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
