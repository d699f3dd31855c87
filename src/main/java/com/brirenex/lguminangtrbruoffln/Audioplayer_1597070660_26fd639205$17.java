/*
 * Receives track info for one item and shows it in the activity's info dialog: removes dialog 3,
 * ends the pending request, fills the info fields from the item and the result, fills the dialog,
 * marks it showing, refreshes the controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597070660_26fd639205$17 implements TrackInfoListener {
    final Audioplayer_1597070660_26fd639205 activity;
    final AudioItem item;

    Audioplayer_1597070660_26fd639205$17(Audioplayer_1597070660_26fd639205 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.activity.removeDialog(3);
        Audioplayer_1597070660_26fd639205.finishTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre left empty.
        if (result != null) {
            this.activity.infoArtist = result.artist;
            this.activity.infoAlbum = result.album;
            this.activity.infoGenre = result.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The description is always empty, whether or not a result arrived.
        this.activity.infoDescription = "";
        this.activity.infoUrl = this.item.url;
        Audioplayer_1597070660_26fd639205.fillTrackInfoDialog(this.activity);
        this.activity.showingInfo = true;
        Audioplayer_1597070660_26fd639205.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
