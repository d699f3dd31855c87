/*
 * Adds three String fields and a pending flag to AudioplayerActivity, none initialized here.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597101542_5fef1d3c46, as its callbacks use it. */
class Audioplayer_1597101542_5fef1d3c46 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoYear;
    String infoPath;
    boolean infoPending;
}
