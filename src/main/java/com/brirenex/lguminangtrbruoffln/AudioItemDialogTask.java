package com.brirenex.lguminangtrbruoffln;

/**
 * Fills the track info fields of {@link Audioplayer_1597071634_d136a9f525} from an
 * {@link AudioItem} alone, leaving the other fields empty, then shows the track info dialog.
 */

final class AudioItemDialogTask implements Runnable {

    final Audioplayer_1597071634_d136a9f525 owner;
    final AudioItem item;

    AudioItemDialogTask(Audioplayer_1597071634_d136a9f525 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {

        // Dialog 3 is removed before dialog 2 is shown.
        owner.removeDialog(3);
        owner.finishTrackInfoRequest();
        // Here updateControls runs before the fields are assigned. They are all set before
        // showDialog(2).
        owner.updateControls();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoPath = item.url;

        owner.refreshTrackViews();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
