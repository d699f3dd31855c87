/*
 * Runnable that shows the track info dialog using only the item's own title and description, with
 * artist, album, genre and comment cleared. It removes dialog 3, ends the pending request,
 * refreshes the controls, fills the fields and the dialog, sets trackInfoReady and then shows
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer_1597069929_02128aea15 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1597069929_02128aea15 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1597069929_02128aea15.finishTrackInfoRequest(owner);
        Audioplayer_1597069929_02128aea15.updateControls(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1597069929_02128aea15.fillTrackInfoDialog(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
