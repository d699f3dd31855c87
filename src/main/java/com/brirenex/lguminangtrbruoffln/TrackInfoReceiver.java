/*
 * Handles one track-info lookup result for a single audio item. It ends the owner's lookup, copies
 * the item's title and URL and any looked-up artist, album and genre into the owner's fields,
 * fills the dialog from them, marks the info ready and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackInfoReceiver implements TrackInfoListener
{
    final Audioplayer_1597102325_0df62c635b owner;
final AudioItem item;

TrackInfoReceiver(final Audioplayer_1597102325_0df62c635b owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        this.owner.removeDialog(3);
        this.owner.stopTrackInfoLookup();

        this.owner.trackInfoTitle = this.item.title;

        // A null result still completes the flow, with artist, album and genre blanked so values
        // from an earlier item are not shown.
        if (trackInfo != null)
        {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoGenre = trackInfo.genre;
        }
        else
        {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoGenre = "";
        }

        this.owner.trackInfoComment = "";
        this.owner.trackInfoFileName = this.item.url;

        this.owner.fillTrackInfoDialog();

        this.owner.trackInfoReady = true;

        this.owner.refreshPlayerControls();
        this.owner.showDialog(2);
    }
}
