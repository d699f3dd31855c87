package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597070660_26fd639205$17 implements TrackInfoListener {
    final Audioplayer_1597070660_26fd639205 this$0;
    final AudioItem val$item;

    Audioplayer_1597070660_26fd639205$17(Audioplayer_1597070660_26fd639205 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        Audioplayer_1597070660_26fd639205.finishTrackInfoRequest(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null result leaves artist, album and genre blank instead of keeping values from an
        // earlier item.
        if (result != null) {
            this.this$0.infoArtist = result.artist;
            this.this$0.infoAlbum = result.album;
            this.this$0.infoGenre = result.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The description is always cleared, even when track info was returned.
        this.this$0.infoDescription = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1597070660_26fd639205.fillTrackInfoDialog(this.this$0);
        this.this$0.showingInfo = true;
        Audioplayer_1597070660_26fd639205.updateControls(this.this$0);
        this.this$0.showDialog(2);
    }
}
