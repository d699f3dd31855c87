/*
 * Receives a TrackInfo result for an item and shows it. It removes dialog 3, ends the request, and
 * takes title and description from the item and artist, album and genre from the result. It then
 * fills the dialog, sets trackInfoReady, refreshes the controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackInfoLoadedListener implements TrackInfoListener
{
    final Audioplayer_1597069929_02128aea15 owner;
    final AudioItem item;

    TrackInfoLoadedListener(final Audioplayer_1597069929_02128aea15 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        owner.removeDialog(3);
        Audioplayer_1597069929_02128aea15.finishTrackInfoRequest(owner);
        owner.infoTitle = item.title;
        // A null result still opens the dialog, with those three fields empty.
        if (info != null)
        {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1597069929_02128aea15.fillTrackInfoDialog(owner);
        owner.trackInfoReady = true;
        Audioplayer_1597069929_02128aea15.updateControls(owner);
        owner.showDialog(2);
    }
}
