/*
 * Shows dialog 2 without track details: only the item's title and url are filled in, and artist,
 * album, genre and comment are all set to empty before the dialog is filled and marked ready.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioplayerTrackLoadRunnable implements Runnable {
    final Audioplayer_1597113425_73fcc0a382 audioplayer;
    final AudioItem item;

    AudioplayerTrackLoadRunnable(Audioplayer_1597113425_73fcc0a382 audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer_1597113425_73fcc0a382.finishTrackInfoRequest(this.audioplayer);
        // Here controls are updated before trackInfoReady is set, so updateControls sees the
        // flag's earlier value, unlike in AudioplayerTrackInfoListener.
        Audioplayer_1597113425_73fcc0a382.updateControls(this.audioplayer);
        this.audioplayer.trackTitle = this.item.title;
        this.audioplayer.trackArtist = "";
        this.audioplayer.trackAlbum = "";
        this.audioplayer.trackGenre = "";
        this.audioplayer.trackComment = "";
        this.audioplayer.trackPath = this.item.url;
        Audioplayer_1597113425_73fcc0a382.fillTrackInfoDialog(this.audioplayer);
        this.audioplayer.trackInfoReady = true;
        this.audioplayer.showDialog(2);
    }
}
