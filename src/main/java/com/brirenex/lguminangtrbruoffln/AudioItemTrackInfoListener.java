package com.brirenex.lguminangtrbruoffln;

/**
 * Fills the track info fields of {@link Audioplayer_1597071634_d136a9f525} from an
 * {@link AudioItem} and the {@link TrackInfo} obtained for it, then shows the track
 * info dialog.
 */

final class AudioItemTrackInfoListener implements  TrackInfoListener {

    final Audioplayer_1597071634_d136a9f525 owner;
    final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer_1597071634_d136a9f525 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        owner.removeDialog(3);
        owner.finishTrackInfoRequest();
        owner.infoTitle = item.title;

        // A null trackInfo leaves artist, album and genre as empty strings.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoPath = item.url;

        owner.refreshTrackViews();
        owner.showingTrackInfo = true;
        // The fields are filled before updateControls and showDialog run.
        owner.updateControls();
        owner.showDialog(2);
    }
}
