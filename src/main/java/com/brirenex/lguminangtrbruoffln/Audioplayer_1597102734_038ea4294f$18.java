package com.brirenex.lguminangtrbruoffln;

// Runnable that shows the track info dialog with empty track details
final class Audioplayer_1597102734_038ea4294f$18 implements Runnable {
    final Audioplayer_1597102734_038ea4294f this$0;
    final AudioItem val$item;

    Audioplayer_1597102734_038ea4294f$18(Audioplayer_1597102734_038ea4294f this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1597102734_038ea4294f.resetTrackInfo(this$0);
        // Here refreshDialogState runs before infoReady is set, unlike the track info listener, so
        // the refresh sees the earlier value.
        Audioplayer_1597102734_038ea4294f.refreshDialogState(this$0);
        this$0.mediaPath = val$item.url;
        this$0.title = "";
        this$0.artist = "";
        this$0.album = "";
        this$0.genre = "";
        this$0.duration = val$item.url;
        Audioplayer_1597102734_038ea4294f.applyTrackInfo(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
