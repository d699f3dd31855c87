/*
 * Runnable that shows dialog 2 with only the item's own title and description, clearing artist,
 * album, genre and comment; it takes the same steps as the TrackInfo callback but with no lookup
 * data.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071702_c1997a12c8$18 implements Runnable {
    final Audioplayer_1597071702_c1997a12c8 activity;
    final AudioItem item;
    
    Audioplayer_1597071702_c1997a12c8$18(final Audioplayer_1597071702_c1997a12c8 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1597071702_c1997a12c8.finishTrackInfoRequest(this.activity);
        Audioplayer_1597071702_c1997a12c8.updateControls(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1597071702_c1997a12c8.fillTrackInfoDialog(this.activity);
        // The flag is set only after the fields are filled, just before dialog 2 is shown.
        this.activity.trackInfoRequested = true;
        this.activity.showDialog(2);
    }
}
