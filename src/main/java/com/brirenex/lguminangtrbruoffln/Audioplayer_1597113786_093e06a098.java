/*
 * Adds two String fields and a ready flag to AudioplayerActivity, none initialized here.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597113786_093e06a098, as its callbacks use it. */
class Audioplayer_1597113786_093e06a098 extends AudioplayerActivity {
    String infoYear;
    String infoDescription;
    boolean infoReady;
}
