/*
 * Adds seven String fields and a boolean to AudioplayerActivity, all null and false until other
 * code sets them.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597101475_1dbd754edb, as its callbacks use it. */
class Audioplayer_1597101475_1dbd754edb extends AudioplayerActivity {
    String lastError;
    String title;
    String artist;
    String album;
    String year;
    String comment;
    String url;
    boolean showInfoDialog;
}
