/*
 * Adds two String fields and a boolean to AudioplayerActivity; none is initialized here, so they
 * start null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597069929_02128aea15, as its callbacks use it. */
class Audioplayer_1597069929_02128aea15 extends AudioplayerActivity {
    String lastErrorMessage;
    String infoDescription;
    boolean trackInfoReady;
}
