/*
 * Adds fields for a last error message, a track's year and path, and an info-ready flag.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of the build named AudioPlayerActivity (capital P), as its callbacks use it. */
class AudioPlayerActivity extends AudioplayerActivity {
    String lastErrorMessage;
    String infoYear;
    String infoPath;
    boolean trackInfoReady;
}
