/*
 * Fills the activity's track-info fields from a TrackInfo lookup for the captured item, then
 * closes dialog 3, redraws the controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071702_c1997a12c8$17 implements TrackInfoListener {
    final Audioplayer_1597071702_c1997a12c8 activity;
    final AudioItem item;
    
    Audioplayer_1597071702_c1997a12c8$17(final Audioplayer_1597071702_c1997a12c8 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed and the pending request finished before any field changes.
        this.activity.removeDialog(3);
        Audioplayer_1597071702_c1997a12c8.finishTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null result leaves artist, album and genre empty; title and description always come
        // from the item, and comment is always cleared.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1597071702_c1997a12c8.fillTrackInfoDialog(this.activity);
        // Set before updateControls runs here; the Runnable in $18 calls updateControls before filling
        // the fields.
        this.activity.trackInfoRequested = true;
        Audioplayer_1597071702_c1997a12c8.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
