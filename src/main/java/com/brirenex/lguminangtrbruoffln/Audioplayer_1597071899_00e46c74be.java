/*
 * Adds six String track fields and a boolean to AudioplayerActivity; none is set by this class, so
 * each starts null or false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071899_00e46c74be, as its callbacks use it. */
class Audioplayer_1597071899_00e46c74be extends AudioplayerActivity {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean showingTrackInfo;
}
