/*
 * Runnable that ends a track-info request without details. It closes dialog 3, fills only the
 * item's title and path, leaves the other fields empty, and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071400_eb62bb3ff8$18
implements Runnable {
    final Audioplayer_1597071400_eb62bb3ff8 activity;
    final AudioItem item;

    Audioplayer_1597071400_eb62bb3ff8$18(Audioplayer_1597071400_eb62bb3ff8 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1597071400_eb62bb3ff8.finishTrackInfoRequest(this.activity);
        // Unlike the null-info case of the track-info listener, updateControls runs here before
        // the fields are set and before trackInfoReady becomes true.
        Audioplayer_1597071400_eb62bb3ff8.updateControls(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.url;
        Audioplayer_1597071400_eb62bb3ff8.fillTrackInfoDialog(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
