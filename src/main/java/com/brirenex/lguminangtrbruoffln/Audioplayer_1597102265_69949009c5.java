/*
 * Adds seven String track fields to AudioplayerActivity; this class sets none of them, so they
 * start null.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102265_69949009c5, as its callbacks use it. */
class Audioplayer_1597102265_69949009c5 extends AudioplayerActivity {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackLocation;
}
