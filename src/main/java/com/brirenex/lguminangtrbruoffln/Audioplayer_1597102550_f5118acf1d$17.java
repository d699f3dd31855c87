/*
 * Takes the track info for one AudioItem. It removes dialog 3 and calls finishTrackInfoRequest. It
 * copies the item's title and description, and the info's artist, album and genre, into the
 * activity with lyrics cleared. It then fills the info dialog, updates the controls and shows
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Receives the track info, removes the progress dialog and shows the player dialog
 */
final class Audioplayer_1597102550_f5118acf1d$17 implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1597102550_f5118acf1d outer;

    Audioplayer_1597102550_f5118acf1d$17(Audioplayer_1597102550_f5118acf1d activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1597102550_f5118acf1d.finishTrackInfoRequest(outer);
        outer.trackTitle = item.title;
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        }
        else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackLyrics = "";
        outer.trackDescription = item.description;
        Audioplayer_1597102550_f5118acf1d.fillTrackInfoDialog(outer);
        outer.trackInfoLoaded = true;

        Audioplayer_1597102550_f5118acf1d.updateControls(outer);
        outer.showDialog(2);
    }
}
