/*
 * Runnable for one item that closes dialog 3, ends the pending track-info request, and shows
 * dialog 2 with only the item's title and URL, clearing artist, album, genre and comment;
 * showingTrackInfo is set just before the dialog opens.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102672_19b62cba34$18 implements Runnable {
	final Audioplayer_1597102672_19b62cba34 audioplayer;
    final AudioItem item;
    
    Audioplayer_1597102672_19b62cba34$18(final Audioplayer_1597102672_19b62cba34 audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same fields as the callback given a null result, but updateControls runs before they are
        // set instead of after.
        this.audioplayer.removeDialog(3);
        Audioplayer_1597102672_19b62cba34.finishTrackInfoRequest(this.audioplayer);
        Audioplayer_1597102672_19b62cba34.updateControls(this.audioplayer);
        this.audioplayer.dialogTitle = this.item.title;
        this.audioplayer.dialogArtist = "";
        this.audioplayer.dialogAlbum = "";
        this.audioplayer.dialogGenre = "";
        this.audioplayer.dialogComment = "";
        this.audioplayer.dialogSource = this.item.url;
        Audioplayer_1597102672_19b62cba34.fillTrackInfoDialog(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
