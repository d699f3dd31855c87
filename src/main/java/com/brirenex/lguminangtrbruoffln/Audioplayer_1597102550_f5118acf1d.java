/*
 * Adds six String track fields and a loaded flag to AudioplayerActivity, all null and false until
 * assigned elsewhere.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102550_f5118acf1d, as its callbacks use it. */
class Audioplayer_1597102550_f5118acf1d extends AudioplayerActivity {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackLyrics;
    String trackDescription;
    boolean trackInfoLoaded;
}
