package com.brirenex.lguminangtrbruoffln;

// Listener that fills the track info dialog from the received track info
final class Audioplayer_1597102734_038ea4294f$17 implements TrackInfoListener {
    final Audioplayer_1597102734_038ea4294f activity;
    final AudioItem item;

    Audioplayer_1597102734_038ea4294f$17(Audioplayer_1597102734_038ea4294f activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown with the new details.
        activity.removeDialog(3);
        Audioplayer_1597102734_038ea4294f.finishTrackInfoRequest(activity);
        activity.mediaPath = item.url;
        // Null info leaves title, artist and album empty; genre is always empty.
        if (info != null) {
            activity.title = info.title;
            activity.artist = info.artist;
            activity.album = info.album;
        } else {
            activity.title = "";
            activity.artist = "";
            activity.album = "";
        }
        activity.genre = "";
        activity.url = item.url;
        Audioplayer_1597102734_038ea4294f.applyTrackInfo(activity);
        // infoReady is set before updateControls, so the refresh sees the info as ready.
        activity.infoReady = true;
        Audioplayer_1597102734_038ea4294f.updateControls(activity);
        activity.showDialog(2);
    }
}
