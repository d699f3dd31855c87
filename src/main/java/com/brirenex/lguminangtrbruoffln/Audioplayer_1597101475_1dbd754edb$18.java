/*
 * Opens the track-info dialog without any lookup result. It removes dialog 3, ends the pending
 * request and refreshes the controls. It keeps the item's title and URL, blanks artist, album,
 * year and comment, then fills the dialog and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101475_1dbd754edb$18 implements Runnable {
    final Audioplayer_1597101475_1dbd754edb activity;
    final AudioItem item;

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1597101475_1dbd754edb.finishTrackInfoRequest(activity);
        Audioplayer_1597101475_1dbd754edb.updateControls(activity);
        activity.title   = item.title;
        activity.artist  = "";
        activity.album   = "";
        activity.year    = "";
        activity.comment = "";
        activity.url     = item.url;
        Audioplayer_1597101475_1dbd754edb.fillTrackInfoDialog(activity);
        activity.showInfoDialog = true;
        activity.showDialog(2);
    }

    Audioplayer_1597101475_1dbd754edb$18(Audioplayer_1597101475_1dbd754edb activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
