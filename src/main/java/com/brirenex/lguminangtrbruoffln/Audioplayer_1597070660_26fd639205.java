/*
 * Adds two String fields and a boolean to AudioplayerActivity, all left at null and false here.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597070660_26fd639205, as its callbacks use it. */
class Audioplayer_1597070660_26fd639205 extends AudioplayerActivity {
    String lastError;
    String infoDescription;
    boolean showingInfo;
}
