/*
 * Adds three String fields and a ready flag to AudioplayerActivity, none initialized here.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102070_209119596a, as its callbacks use it. */
class Audioplayer_1597102070_209119596a extends AudioplayerActivity {
    String lastErrorMessage;
    String infoYear;
    String infoDescription;
    boolean infoReady;
}
