/*
 * Track-info callback for one item: it closes dialog 3, ends the pending request, copies the
 * item's title and URL plus any artist, album and genre found into the player's dialog fields,
 * then fills, flags and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102672_19b62cba34$17 implements TrackInfoListener {
	final Audioplayer_1597102672_19b62cba34 audioplayer;
    final AudioItem item;
    
    Audioplayer_1597102672_19b62cba34$17(final Audioplayer_1597102672_19b62cba34 audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1597102672_19b62cba34.finishTrackInfoRequest(this.audioplayer);
        this.audioplayer.dialogTitle = this.item.title;
        if (trackInfo != null) {
            this.audioplayer.dialogArtist = trackInfo.artist;
            this.audioplayer.dialogAlbum = trackInfo.album;
            this.audioplayer.dialogGenre = trackInfo.genre;
        }
        else {
            // Without track info the three metadata fields are set to empty strings so values left
            // from an earlier item are not shown.
            this.audioplayer.dialogArtist = "";
            this.audioplayer.dialogAlbum = "";
            this.audioplayer.dialogGenre = "";
        }
        // The comment is cleared on every call, since nothing here supplies one.
        this.audioplayer.dialogComment = "";
        this.audioplayer.dialogSource = this.item.url;
        Audioplayer_1597102672_19b62cba34.fillTrackInfoDialog(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        Audioplayer_1597102672_19b62cba34.updateControls(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
