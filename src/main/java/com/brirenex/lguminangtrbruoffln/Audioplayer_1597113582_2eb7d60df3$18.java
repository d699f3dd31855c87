/*
 * Runnable that shows track details from the item alone: it dismisses dialog 3, ends the pending
 * request, sets title and description from the item, empties artist, album, year and comment,
 * fills the dialog, sets the showing flag and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113582_2eb7d60df3$18 implements Runnable {

    final Audioplayer_1597113582_2eb7d60df3 audioplayer;
    final AudioItem item;
    Audioplayer_1597113582_2eb7d60df3$18(Audioplayer_1597113582_2eb7d60df3 audioplayer_, AudioItem item) {
        audioplayer = audioplayer_;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.finishTrackInfoRequest();
        // Unlike the info listener, the controls are updated here before the fields are reset.
        audioplayer.updateControls();
        audioplayer.trackTitle = item.title;
        audioplayer.trackArtist = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackYear = "";
        audioplayer.trackComment = "";
        audioplayer.trackDescription = item.description;
        audioplayer.fillTrackInfoDialog();
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
    
}
