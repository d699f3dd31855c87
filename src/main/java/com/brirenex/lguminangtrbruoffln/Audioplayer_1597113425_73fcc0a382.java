/*
 * Adds six String track fields and a ready flag to AudioplayerActivity, all null and false until
 * set elsewhere.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597113425_73fcc0a382, as its callbacks use it. */
class Audioplayer_1597113425_73fcc0a382 extends AudioplayerActivity {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoReady;
}
