package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071702_c1997a12c8$17 implements TrackInfoListener {
    final Audioplayer_1597071702_c1997a12c8 this$0;
    final AudioItem val$item;
    
    Audioplayer_1597071702_c1997a12c8$17(final Audioplayer_1597071702_c1997a12c8 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        this.this$0.removeDialog(3);
        Audioplayer_1597071702_c1997a12c8.finishTrackInfoRequest(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null trackInfo blanks artist, album and genre so values from an earlier track do not
        // linger.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1597071702_c1997a12c8.fillTrackInfoDialog(this.this$0);
        // Set before updateControls runs here; the Runnable in $18 calls updateControls before filling
        // the fields.
        this.this$0.trackInfoRequested = true;
        Audioplayer_1597071702_c1997a12c8.updateControls(this.this$0);
        this.this$0.showDialog(2);
    }
}
