package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597070660_26fd639205$18 implements Runnable {
    final Audioplayer_1597070660_26fd639205 this$0;
    final AudioItem val$item;

    Audioplayer_1597070660_26fd639205$18(Audioplayer_1597070660_26fd639205 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Same flow as the track-info listener, but with no track info. Only title and url are
        // filled in, and every other field is blanked.
        this.this$0.removeDialog(3);
        Audioplayer_1597070660_26fd639205.finishTrackInfoRequest(this.this$0);
        Audioplayer_1597070660_26fd639205.updateControls(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoDescription = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1597070660_26fd639205.fillTrackInfoDialog(this.this$0);
        this.this$0.showingInfo = true;
        this.this$0.showDialog(2);
    }
}
