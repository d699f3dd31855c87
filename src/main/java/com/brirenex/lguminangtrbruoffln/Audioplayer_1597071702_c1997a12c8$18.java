package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071702_c1997a12c8$18 implements Runnable {
    final Audioplayer_1597071702_c1997a12c8 this$0;
    final AudioItem val$item;
    
    Audioplayer_1597071702_c1997a12c8$18(final Audioplayer_1597071702_c1997a12c8 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        // Gives the same result as a null TrackInfo. Only the title and description come from the
        // item, and the other fields are blanked.
        this.this$0.removeDialog(3);
        Audioplayer_1597071702_c1997a12c8.finishTrackInfoRequest(this.this$0);
        Audioplayer_1597071702_c1997a12c8.updateControls(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1597071702_c1997a12c8.fillTrackInfoDialog(this.this$0);
        this.this$0.trackInfoRequested = true;
        this.this$0.showDialog(2);
    }
}
