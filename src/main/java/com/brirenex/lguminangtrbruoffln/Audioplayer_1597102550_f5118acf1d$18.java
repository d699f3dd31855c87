/*
 * Shows the player dialog for one AudioItem with no track info. It uses the item's title and
 * description and leaves artist, album, genre and lyrics empty, then fills the info dialog and
 * shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Shows the player dialog without track info
 */
final class Audioplayer_1597102550_f5118acf1d$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1597102550_f5118acf1d outer;

    Audioplayer_1597102550_f5118acf1d$18(Audioplayer_1597102550_f5118acf1d activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1597102550_f5118acf1d.finishTrackInfoRequest(outer);
        // Here updateControls runs before the track fields are set and trackInfoLoaded becomes
        // true. The TrackInfoListener calls it only after both.
        Audioplayer_1597102550_f5118acf1d.updateControls(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackLyrics = "";
        outer.trackDescription = item.description;
        Audioplayer_1597102550_f5118acf1d.fillTrackInfoDialog(outer);
        outer.trackInfoLoaded = true;
        outer.showDialog(2);
    }
}
