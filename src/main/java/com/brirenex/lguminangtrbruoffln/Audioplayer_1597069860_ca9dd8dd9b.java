/*
 * Adds tag fields, a load error message and a dialog flag, and offers instance methods that
 * forward to the static helpers: playing a load result, ending the info request, filling dialog 2
 * and refreshing the controls.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597069860_ca9dd8dd9b, as its callbacks use it. */
class Audioplayer_1597069860_ca9dd8dd9b extends AudioplayerActivity {
    String loadErrorMessage;
    String tagTitle;
    String tagArtist;
    String tagAlbum;
    String tagGenre;
    String tagComment;
    String tagLocation;
    boolean tagsDialogRequested;

    void loadNewTrackSuccess(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void prepareTagsDialog() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
