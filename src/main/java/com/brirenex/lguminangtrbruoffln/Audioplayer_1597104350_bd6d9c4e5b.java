/*
 * Adds three String fields and a boolean to AudioplayerActivity, none initialized here.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597104350_bd6d9c4e5b, as its callbacks use it. */
class Audioplayer_1597104350_bd6d9c4e5b extends AudioplayerActivity {
    String loadError;
    String infoExtra;
    String infoDescription;
    boolean infoShown;
}
