package com.brirenex.lguminangtrbruoffln;

/**
 * Fallback that fills the track fields with the title and path alone, then shows dialog 2.
 */
final class Audioplayer_1597071400_eb62bb3ff8$18
implements Runnable {
    final Audioplayer_1597071400_eb62bb3ff8 this$0;
    final AudioItem val$item;

    Audioplayer_1597071400_eb62bb3ff8$18(Audioplayer_1597071400_eb62bb3ff8 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1597071400_eb62bb3ff8.finishTrackInfoRequest(this.this$0);
        // Called here before the fields are filled, whereas the track-info listener calls it
        // after.
        Audioplayer_1597071400_eb62bb3ff8.updateControls(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.url;
        Audioplayer_1597071400_eb62bb3ff8.fillTrackInfoDialog(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
