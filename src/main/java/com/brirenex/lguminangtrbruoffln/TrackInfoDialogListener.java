/*
 * Receives track info for one AudioItem. It closes the progress dialog, ends the pending request
 * and copies the item's title and description into the player, along with artist, album and year
 * from the info. It then fills and opens dialog 2. Unlike ShowTrackInfoTask, it refreshes the
 * controls after marking the info as loaded.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1597072129_424d34d67e player;
    final AudioItem item;

    TrackInfoDialogListener(Audioplayer_1597072129_424d34d67e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {

        // Dialog 3 shows that the track info is being retrieved.
        this.player.removeDialog(3);

        Audioplayer_1597072129_424d34d67e.finishTrackInfoRequest(this.player);

        this.player.trackTitle = this.item.title;

        // A null info still produces a dialog, with artist, album and year set to empty strings.
        if (info != null) {
            this.player.trackArtist = info.artist;
            this.player.trackAlbum = info.album;
            this.player.trackYear = info.year;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackYear = "";
        }

        // Genre is cleared even when info is present.
        this.player.trackGenre = "";
        this.player.trackDescription = this.item.description;

        Audioplayer_1597072129_424d34d67e.fillTrackInfoDialog(this.player);

        this.player.trackInfoLoaded = true;

        Audioplayer_1597072129_424d34d67e.updateControls(this.player);

        // Dialog 2 shows the track info.
        this.player.showDialog(2);
    }
}
