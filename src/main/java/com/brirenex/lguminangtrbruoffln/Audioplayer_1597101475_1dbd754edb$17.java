package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101475_1dbd754edb$17 implements TrackInfoListener {
    final Audioplayer_1597101475_1dbd754edb this$0;
    final AudioItem val$a;

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1597101475_1dbd754edb.finishTrackInfoRequest(this$0);
        this$0.title = val$a.title;
        if(ti != null) {
            this$0.artist  = ti.artist;
            this$0.album   = ti.album;
            this$0.year    = ti.year;
        }
        else {
            this$0.artist  = "";
            this$0.album   = "";
            this$0.year    = "";
        }
        // The comment is always cleared, even when track info is present.
        this$0.comment = "";
        this$0.url     = val$a.url;
        Audioplayer_1597101475_1dbd754edb.fillTrackInfoDialog(this$0);
        this$0.showInfoDialog = true;
        Audioplayer_1597101475_1dbd754edb.updateControls(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1597101475_1dbd754edb$17(Audioplayer_1597101475_1dbd754edb this$0, AudioItem audioitemx) {
        this.this$0 = this$0;
        val$a = audioitemx;
    }
}
