/*
 * Adds two String fields and a boolean to AudioplayerActivity, none of them assigned in this
 * class.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071451_f80ede3009, as its callbacks use it. */
class Audioplayer_1597071451_f80ede3009 extends AudioplayerActivity {
    String infoYear;
    String infoFile;
    boolean showingTrackInfo;
}
