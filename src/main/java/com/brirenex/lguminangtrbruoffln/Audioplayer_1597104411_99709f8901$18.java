/*
 * Shows the track info dialog with only the item's title and path, blanking artist, album, year
 * and comment, after closing dialog 3 and ending the pending request.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597104411_99709f8901$18
    implements Runnable
{

    final Audioplayer_1597104411_99709f8901 player;
    final AudioItem item;

    Audioplayer_1597104411_99709f8901$18(Audioplayer_1597104411_99709f8901 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1597104411_99709f8901.finishTrackInfoRequest(player);
        // Unlike the track info listener, this updates the controls before the fields are filled
        // and before trackInfoLoaded is set.
        Audioplayer_1597104411_99709f8901.updateControls(player);
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackComment = "";
        player.trackPath = item.url;
        Audioplayer_1597104411_99709f8901.fillTrackInfoDialog(player);
        player.trackInfoLoaded = true;
        player.showDialog(2);
    }
}
