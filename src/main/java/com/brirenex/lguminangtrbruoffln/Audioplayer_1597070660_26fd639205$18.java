/*
 * Shows the info dialog for one item without fetched details: clears dialog 3 and the pending
 * request, sets title and url from the item, leaves every other info field empty, then shows
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597070660_26fd639205$18 implements Runnable {
    final Audioplayer_1597070660_26fd639205 activity;
    final AudioItem item;

    Audioplayer_1597070660_26fd639205$18(Audioplayer_1597070660_26fd639205 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1597070660_26fd639205.finishTrackInfoRequest(this.activity);
        // Controls are refreshed before showingInfo is set, whereas the TrackInfoListener variant
        // refreshes them after setting it.
        Audioplayer_1597070660_26fd639205.updateControls(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoDescription = "";
        this.activity.infoUrl = this.item.url;
        Audioplayer_1597070660_26fd639205.fillTrackInfoDialog(this.activity);
        this.activity.showingInfo = true;
        this.activity.showDialog(2);
    }
}
