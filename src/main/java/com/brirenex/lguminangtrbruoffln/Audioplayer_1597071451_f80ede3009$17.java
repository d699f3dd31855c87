/*
 * Fills the owner's track-info fields from the item and the fetched TrackInfo, then removes dialog
 * 3 and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071451_f80ede3009$17 implements TrackInfoListener {
    final Audioplayer_1597071451_f80ede3009 owner;
    final AudioItem item;

    Audioplayer_1597071451_f80ede3009$17(
            Audioplayer_1597071451_f80ede3009 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1597071451_f80ede3009.finishTrackInfoRequest(owner);
        owner.infoTitle = item.title;
        // A null trackInfo still opens the dialog, with artist, album and year set to empty
        // strings. Title and file always come from the item.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoFile = item.url;
        Audioplayer_1597071451_f80ede3009.fillTrackInfoDialog(owner);
        // The flag is set before updateControls runs, so that call already sees it as true.
        owner.showingTrackInfo = true;
        Audioplayer_1597071451_f80ede3009.updateControls(owner);
        owner.showDialog(2);
    }
}
