/*
 * Adds seven String track fields and a loaded flag to AudioplayerActivity; this class assigns
 * none, so they start null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597104411_99709f8901, as its callbacks use it. */
class Audioplayer_1597104411_99709f8901 extends AudioplayerActivity {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackPath;
    boolean trackInfoLoaded;
}
