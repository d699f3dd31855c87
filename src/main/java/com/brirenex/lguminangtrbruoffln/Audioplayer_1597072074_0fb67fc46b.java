/*
 * Adds three String fields and a boolean to AudioplayerActivity, none initialized here.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597072074_0fb67fc46b, as its callbacks use it. */
class Audioplayer_1597072074_0fb67fc46b extends AudioplayerActivity {
    String lastMessage;
    String infoYear;
    String infoFileName;
    boolean infoShown;
}
