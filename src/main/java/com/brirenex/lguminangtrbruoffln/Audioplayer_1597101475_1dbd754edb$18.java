package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101475_1dbd754edb$18 implements Runnable {
    final Audioplayer_1597101475_1dbd754edb this$0;
    final AudioItem val$a;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1597101475_1dbd754edb.finishTrackInfoRequest(this$0);
        Audioplayer_1597101475_1dbd754edb.updateControls(this$0);
        this$0.title   = val$a.title;
        this$0.artist  = "";
        this$0.album   = "";
        this$0.year    = "";
        this$0.comment = "";
        this$0.url     = val$a.url;
        Audioplayer_1597101475_1dbd754edb.fillTrackInfoDialog(this$0);
        this$0.showInfoDialog = true;
        this$0.showDialog(2);
    }

    Audioplayer_1597101475_1dbd754edb$18(Audioplayer_1597101475_1dbd754edb this$0, AudioItem audioitemx) {
        this.this$0 = this$0;
        val$a = audioitemx;
    }
}
