/*
 * Receives the result of a track-info request and shows it in dialog 2. It first removes dialog 3
 * and ends the pending request. It then copies title and url from the item and artist, album and
 * genre from the info, and fills the dialog from these shared player fields before marking it
 * ready.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioplayerTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1597113425_73fcc0a382 audioplayer;
    final AudioItem item;

    AudioplayerTrackInfoListener(Audioplayer_1597113425_73fcc0a382 audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1597113425_73fcc0a382.finishTrackInfoRequest(this.audioplayer);
        this.audioplayer.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.audioplayer.trackArtist = trackInfo.artist;
            this.audioplayer.trackAlbum = trackInfo.album;
            this.audioplayer.trackGenre = trackInfo.genre;
        } else {
            this.audioplayer.trackArtist = "";
            this.audioplayer.trackAlbum = "";
            this.audioplayer.trackGenre = "";
        }
        // Comment is always cleared, since TrackInfo supplies no comment here.
        this.audioplayer.trackComment = "";
        this.audioplayer.trackPath = this.item.url;
        Audioplayer_1597113425_73fcc0a382.fillTrackInfoDialog(this.audioplayer);
        // Every track field and the ready flag are set before updateControls and showDialog(2) run.
        this.audioplayer.trackInfoReady = true;
        Audioplayer_1597113425_73fcc0a382.updateControls(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
