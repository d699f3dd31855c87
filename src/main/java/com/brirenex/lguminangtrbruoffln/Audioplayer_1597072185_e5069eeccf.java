/*
 * Adds one String field and a boolean to AudioplayerActivity, both left at their defaults.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597072185_e5069eeccf, as its callbacks use it. */
class Audioplayer_1597072185_e5069eeccf extends AudioplayerActivity {
    String infoDescription;
    boolean showingInfoDialog;
}
