/*
 * Runnable that fills the player's track-info fields from a single AudioItem and then opens dialog
 * 2. It first removes the progress dialog, ends the pending request and refreshes the controls. It
 * then writes the fields, fills the dialog and marks the info as loaded.
 */
package com.brirenex.lguminangtrbruoffln;

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1597072129_424d34d67e player;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1597072129_424d34d67e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {

        // Dialog 3 shows that the track info is being retrieved.
        this.player.removeDialog(3);

        Audioplayer_1597072129_424d34d67e.finishTrackInfoRequest(this.player);

        Audioplayer_1597072129_424d34d67e.updateControls(this.player);

        this.player.trackTitle = this.item.title;

        // Only the title and description come from the item. The other fields are cleared rather
        // than left holding an earlier track's values.
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackYear = "";
        this.player.trackGenre = "";
        this.player.trackDescription = this.item.description;

        Audioplayer_1597072129_424d34d67e.fillTrackInfoDialog(this.player);

        this.player.trackInfoLoaded = true;

        // Dialog 2 shows the track info.
        this.player.showDialog(2);
    }
}
