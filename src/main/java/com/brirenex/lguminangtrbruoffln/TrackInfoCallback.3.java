package com.brirenex.lguminangtrbruoffln;

/**
 * Called when the track info fetching is done.
 */
final class TrackInfoCallback implements TrackInfoReceiver
{
    final com.brirenex.lguminangtrbruoffln.AudioplayerActivity player;
    final AudioItem item;

TrackInfoCallback(com.brirenex.lguminangtrbruoffln.AudioplayerActivity player, AudioItem item)
{
    this.player = player;
    this.item = item;
}

/**
 * Dismisses dialog 3 and the progress bar, then fills in the details and shows dialog 2.
 */
@Override
final public void onTrackInfo(TrackInfo trackInfo)
{
    player.removeDialog(3);
    player.hideProgressBar();


    // fill in the track details:

    player.detailsTitle = item.title;

    // Without track info the fields are cleared, so no values from the previous track remain.
    if (trackInfo != null)
    {
        player.detailsArtist = trackInfo.artist;
        player.detailsAlbum = trackInfo.album;
        player.detailsGenre = trackInfo.genre;
    }
    else
    {
        player.detailsArtist = "";
        player.detailsAlbum = "";
        player.detailsGenre = "";
    }

    player.detailsComment = "";
    player.detailsFileName = item.fileName;

    player.setWallPaper();
    // Marked changed before dialog 2 is shown, so the dialog picks up the new details.
    player.detailsChanged = true;
    player.setForeground();
    player.showDialog(2);
}
}/*class TrackInfoCallback*/
