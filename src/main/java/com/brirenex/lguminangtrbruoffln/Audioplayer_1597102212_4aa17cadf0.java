/*
 * Adds track fields, a loaded flag and four instance forwarders to AudioplayerActivity.
 * fillTrackInfoDialog and updateControls take no argument here and call the one-argument inherited
 * overloads with this activity, so they do not recurse.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102212_4aa17cadf0, as its callbacks use it. */
class Audioplayer_1597102212_4aa17cadf0 extends AudioplayerActivity {
    String lastErrorMessage;
    String title;
    String album;
    String trackNumber;
    String genre;
    String source;
    String description;
    boolean trackInfoLoaded;

    void handleLoadResult(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void fillTrackInfoDialog() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
