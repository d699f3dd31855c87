/*
 * Adds six String details fields and a flag to AudioplayerActivity; none is set here, so they
 * start null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102398_9cbd9a89c1, as its callbacks use it. */
class Audioplayer_1597102398_9cbd9a89c1 extends AudioplayerActivity {
    String detailsTitle;
    String detailsArtist;
    String detailsAlbum;
    String detailsGenre;
    String detailsComment;
    String detailsUrl;
    boolean showingDetails;
}
