/*
 * Adds two String fields and a boolean to AudioplayerActivity, all starting null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071702_c1997a12c8, as its callbacks use it. */
class Audioplayer_1597071702_c1997a12c8 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoDescription;
    boolean trackInfoRequested;
}
