/*
 * Handles track info arriving for the captured item: it closes dialog 3, ends the pending request,
 * fills the player's track fields and dialog, marks the info as loaded and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597104411_99709f8901$17
    implements TrackInfoListener
{

    final Audioplayer_1597104411_99709f8901 player;
    final AudioItem item;

    Audioplayer_1597104411_99709f8901$17(Audioplayer_1597104411_99709f8901 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1597104411_99709f8901.finishTrackInfoRequest(player);
        player.trackTitle = item.title;
        // Title and path always come from the item; without track info the artist, album and year
        // are blank, and the comment is blank in both cases.
        if (trackinfo != null)
        {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackYear = trackinfo.year;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackComment = "";
        player.trackPath = item.url;
        Audioplayer_1597104411_99709f8901.fillTrackInfoDialog(player);
        player.trackInfoLoaded = true;
        Audioplayer_1597104411_99709f8901.updateControls(player);
        player.showDialog(2);
    }
}
