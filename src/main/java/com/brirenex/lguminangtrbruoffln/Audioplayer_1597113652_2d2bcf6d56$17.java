/*
 * Receives the track info result for one audio item. It closes dialog 3, ends the pending request,
 * copies the item's URL and title plus the returned title, artist and album into the outer object,
 * then fills the dialog, updates controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113652_2d2bcf6d56$17 implements TrackInfoListener {

    final Audioplayer_1597113652_2d2bcf6d56 outer;
    final AudioItem item;

    Audioplayer_1597113652_2d2bcf6d56$17(Audioplayer_1597113652_2d2bcf6d56 outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1597113652_2d2bcf6d56.finishTrackInfoRequest(outer);
        outer.trackPath = item.url;
        if (trackInfo != null) {
            outer.trackTitle = trackInfo.title;
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
        }
        else {
            // A null result sets title, artist and album to empty strings, so no values from an
            // earlier track stay in the dialog.
            outer.trackAlbum = outer.trackArtist = outer.trackTitle = "";
        }
        outer.trackComment = "";
        outer.trackName = item.title;
        Audioplayer_1597113652_2d2bcf6d56.fillTrackInfoDialog(outer);
        // The flag is set before updateControls and showDialog(2) run.
        outer.trackInfoDialogShown = true;
        Audioplayer_1597113652_2d2bcf6d56.updateControls(outer);
        outer.showDialog(2);
    }
}
