/*
 * Adds six String trackInfo fields and a ready flag to AudioplayerActivity; this class never sets
 * them, so they start null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597072313_a22a33634f, as its callbacks use it. */
class Audioplayer_1597072313_a22a33634f extends AudioplayerActivity {
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoComment;
    String trackInfoPath;
    boolean trackInfoReady;
}
