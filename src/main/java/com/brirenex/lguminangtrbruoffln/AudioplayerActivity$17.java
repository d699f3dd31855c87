/*
 * Turns the track info for one item into the info dialog. It removes dialog 3 and ends the pending
 * request, then copies the item's title and URL, with the artist, album and genre, onto the
 * activity. It fills the dialog, marks it shown, refreshes the controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null result still opens the dialog, with empty artist, album and genre fields.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        AudioplayerActivity.fillTrackInfoDialog(this.activity);
        this.activity.trackInfoShown = true;
        AudioplayerActivity.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
