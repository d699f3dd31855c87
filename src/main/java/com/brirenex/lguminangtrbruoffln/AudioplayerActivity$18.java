/*
 * Shows the track-info dialog using only the captured item's title and URL, with no other track
 * details: it removes dialog 3, ends the pending request, blanks the other info fields, then fills
 * and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoRequest(this.activity);
        // Unlike the track-info path, this call runs before the fields are set and before
        // trackInfoShown.
        AudioplayerActivity.updateControls(this.activity);
        this.activity.infoTitle = this.item.title;
        // Blanking these fields keeps values set by an earlier request out of the dialog.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        AudioplayerActivity.fillTrackInfoDialog(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
