/*
 * Completes a track info request for one AudioItem without metadata. It closes dialog 3 and stops
 * the lookup, then fills the owner's fields from the item's title and URL with the rest blanked.
 * It fills the dialog, sets trackInfoReady and opens dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102325_0df62c635b$18 implements Runnable
{
    final Audioplayer_1597102325_0df62c635b owner;
final AudioItem item;

Audioplayer_1597102325_0df62c635b$18(final Audioplayer_1597102325_0df62c635b owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        this.owner.stopTrackInfoLookup();
        // Unlike TrackInfoReceiver, the controls are refreshed here before the fields are filled
        // and trackInfoReady is set.
        this.owner.refreshPlayerControls();

        this.owner.trackInfoTitle = this.item.title;
        // Same result as TrackInfoReceiver with null track info: only the title and file name are
        // known.
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoGenre = "";
        this.owner.trackInfoComment = "";
        this.owner.trackInfoFileName = this.item.url;

        this.owner.fillTrackInfoDialog();

        // The flag is set only after fillTrackInfoDialog returns and just before the dialog is
        // shown.
        this.owner.trackInfoReady = true;
        this.owner.showDialog(2);
    }
}
