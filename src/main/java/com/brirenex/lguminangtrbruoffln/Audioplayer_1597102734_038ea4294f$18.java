package com.brirenex.lguminangtrbruoffln;

// Runnable that shows the track info dialog with empty track details
final class Audioplayer_1597102734_038ea4294f$18 implements Runnable {
    final Audioplayer_1597102734_038ea4294f activity;
    final AudioItem item;

    Audioplayer_1597102734_038ea4294f$18(Audioplayer_1597102734_038ea4294f activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1597102734_038ea4294f.finishTrackInfoRequest(activity);
        // Here updateControls runs before infoReady is set, unlike the track info listener, so
        // the refresh sees the earlier value.
        Audioplayer_1597102734_038ea4294f.updateControls(activity);
        activity.mediaPath = item.url;
        activity.title = "";
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.url = item.url;
        Audioplayer_1597102734_038ea4294f.applyTrackInfo(activity);
        activity.infoReady = true;
        activity.showDialog(2);
    }
}
