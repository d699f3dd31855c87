package com.brirenex.lguminangtrbruoffln;

// Listener that fills the track info dialog from the received track info
final class Audioplayer_1597102734_038ea4294f$17 implements TrackInfoListener {
    final Audioplayer_1597102734_038ea4294f this$0;
    final AudioItem val$item;

    Audioplayer_1597102734_038ea4294f$17(Audioplayer_1597102734_038ea4294f this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown with the new details.
        this$0.removeDialog(3);
        Audioplayer_1597102734_038ea4294f.resetTrackInfo(this$0);
        this$0.mediaPath = val$item.url;
        // Null info leaves title, artist and album empty; genre is always empty.
        if (info != null) {
            this$0.title = info.title;
            this$0.artist = info.artist;
            this$0.album = info.album;
        } else {
            this$0.title = "";
            this$0.artist = "";
            this$0.album = "";
        }
        this$0.genre = "";
        this$0.duration = val$item.url;
        Audioplayer_1597102734_038ea4294f.applyTrackInfo(this$0);
        // infoReady is set before refreshDialogState, so the refresh sees the info as ready.
        this$0.infoReady = true;
        Audioplayer_1597102734_038ea4294f.refreshDialogState(this$0);
        this$0.showDialog(2);
    }
}
