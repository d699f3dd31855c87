/*
 * Adds seven String track fields and a loaded flag to AudioplayerActivity; none is assigned here,
 * so they start null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597072129_424d34d67e, as its callbacks use it. */
class Audioplayer_1597072129_424d34d67e extends AudioplayerActivity {
    String trackInfoError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackGenre;
    String trackDescription;
    boolean trackInfoLoaded;
}
