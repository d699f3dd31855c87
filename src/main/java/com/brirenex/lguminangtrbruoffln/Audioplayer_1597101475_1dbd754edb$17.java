/*
 * Reacts to a track-info lookup result. It removes dialog 3, ends the pending request, and fills
 * the activity's title and URL from the item and its artist, album and year from the result. It
 * then fills the info dialog, updates the controls and shows dialog 2. A null result blanks
 * artist, album and year, so the dialog still opens with the item's title and URL.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101475_1dbd754edb$17 implements TrackInfoListener {
    final Audioplayer_1597101475_1dbd754edb activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1597101475_1dbd754edb.finishTrackInfoRequest(activity);
        activity.title = item.title;
        if(trackInfo != null) {
            activity.artist  = trackInfo.artist;
            activity.album   = trackInfo.album;
            activity.year    = trackInfo.year;
        }
        else {
            activity.artist  = "";
            activity.album   = "";
            activity.year    = "";
        }
        activity.comment = "";
        activity.url     = item.url;
        Audioplayer_1597101475_1dbd754edb.fillTrackInfoDialog(activity);
        activity.showInfoDialog = true;
        Audioplayer_1597101475_1dbd754edb.updateControls(activity);
        activity.showDialog(2);
    }

    Audioplayer_1597101475_1dbd754edb$17(Audioplayer_1597101475_1dbd754edb activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
