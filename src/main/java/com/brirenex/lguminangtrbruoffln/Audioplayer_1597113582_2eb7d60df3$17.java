/*
 * Listener that, when track info arrives, dismisses dialog 3, ends the pending request, fills the
 * player's track fields and then shows dialog 2. Title and description always come from the item;
 * artist, album and year come from the info, or become empty strings when it is null, and the
 * comment is always cleared.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113582_2eb7d60df3$17 implements TrackInfoListener {

    final Audioplayer_1597113582_2eb7d60df3 audioplayer;
    final AudioItem item;
    Audioplayer_1597113582_2eb7d60df3$17(Audioplayer_1597113582_2eb7d60df3 audioplayer_, AudioItem item) {
        audioplayer = audioplayer_;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audioplayer.removeDialog(3);
        audioplayer.finishTrackInfoRequest();
        audioplayer.trackTitle = item.title;
        if (info != null) {
            audioplayer.trackArtist = info.artist;
            audioplayer.trackAlbum = info.album;
            audioplayer.trackYear = info.year;
        } else {
            audioplayer.trackArtist = "";
            audioplayer.trackAlbum = "";
            audioplayer.trackYear = "";
        }
        audioplayer.trackComment = "";
        audioplayer.trackDescription = item.description;
        audioplayer.fillTrackInfoDialog();
        audioplayer.showingTrackInfo = true;
        // Runs after the fields are set, so the controls see the new values.
        audioplayer.updateControls();
        audioplayer.showDialog(2);
    }
    
}
