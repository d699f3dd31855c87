/*
 * Adds three String fields and a flag to AudioplayerActivity, none assigned in this class.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597113485_bf6440148a, as its callbacks use it. */
class Audioplayer_1597113485_bf6440148a extends AudioplayerActivity {
    String lastErrorMessage;
    String infoLocation;
    String infoDescription;
    boolean infoDialogShown;
}
