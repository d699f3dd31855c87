/*
 * Holds the player's last error text, the current track's title, artist, album, year, comment and
 * source, and whether track info is shown.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of the build named Audioplayer_Main, as its callbacks use it. */
class Audioplayer_Main extends AudioplayerActivity {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackSource;
    boolean showTrackInfo;
}
