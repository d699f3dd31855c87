/*
 * Shows dialog 2 for an item without any track info. It closes dialog 3 and ends the request, then
 * fills the dialog with the item's URL and title, leaving the other fields empty.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113652_2d2bcf6d56$18 implements Runnable {

    final Audioplayer_1597113652_2d2bcf6d56 outer;
    final AudioItem item;

    Audioplayer_1597113652_2d2bcf6d56$18(Audioplayer_1597113652_2d2bcf6d56 outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1597113652_2d2bcf6d56.finishTrackInfoRequest(outer);
        // Unlike the listener in $17, this calls updateControls before any track field is set.
        Audioplayer_1597113652_2d2bcf6d56.updateControls(outer);
        outer.trackPath = item.url;
        // All four text fields are cleared, matching the null-result path in $17.
        outer.trackAlbum = outer.trackArtist = outer.trackTitle = "";
        outer.trackComment = "";
        outer.trackName = item.title;
        Audioplayer_1597113652_2d2bcf6d56.fillTrackInfoDialog(outer);
        outer.trackInfoDialogShown = true;
        outer.showDialog(2);
    }
}
