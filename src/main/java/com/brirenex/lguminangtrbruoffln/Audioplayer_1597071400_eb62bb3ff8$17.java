/*
 * Track-info listener that closes dialog 3, ends the request, and copies the item's title and
 * path, plus the artist, album and genre it receives, into the activity. It then fills the info
 * dialog, marks the info ready, updates the controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071400_eb62bb3ff8$17
implements TrackInfoListener {
    final Audioplayer_1597071400_eb62bb3ff8 activity;
    final AudioItem item;

    Audioplayer_1597071400_eb62bb3ff8$17(Audioplayer_1597071400_eb62bb3ff8 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1597071400_eb62bb3ff8.finishTrackInfoRequest(this.activity);
        this.activity.trackTitle = this.item.title;
        // A null result leaves artist, album and genre as empty strings rather than null. The
        // comment field is always cleared.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.url;
        Audioplayer_1597071400_eb62bb3ff8.fillTrackInfoDialog(this.activity);
        // Set after the dialog is filled and before updateControls and showDialog(2) run.
        this.activity.trackInfoReady = true;
        Audioplayer_1597071400_eb62bb3ff8.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
