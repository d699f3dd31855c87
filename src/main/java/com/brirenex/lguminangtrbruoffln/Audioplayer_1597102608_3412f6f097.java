/*
 * Adds seven String fields and a ready flag to AudioplayerActivity; this class assigns none, so
 * they start null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102608_3412f6f097, as its callbacks use it. */
class Audioplayer_1597102608_3412f6f097 extends AudioplayerActivity {
    String lastErrorMessage;
    String detailTitle;
    String detailArtist;
    String detailAlbum;
    String detailGenre;
    String detailComment;
    String detailUrl;
    boolean detailsReady;
}
