package com.brirenex.lguminangtrbruoffln;

/**
 * Shows the item's title and filename with the other details cleared, as TrackInfoCallback does
 * when there is no track info.
 */
final class ResetTrackRunnable implements Runnable
{
    private final com.brirenex.lguminangtrbruoffln.AudioplayerActivity player;
    private final AudioItem item;

ResetTrackRunnable(com.brirenex.lguminangtrbruoffln.AudioplayerActivity player, AudioItem item)
{
    this.player = player;
    this.item = item;
}

@Override
final public void run()
{
    player.removeDialog(3);
    player.hideProgressBar();
    // Unlike TrackInfoCallback, setForeground is called here before the details are filled in.
    player.setForeground();

    player.detailsTitle = item.title;
    player.detailsArtist = "";
    player.detailsAlbum = "";
    player.detailsGenre = "";
    player.detailsComment = "";
    player.detailsFileName = item.fileName;

    player.setWallPaper();
    player.detailsChanged = true;
    player.showDialog(2);
}

}/*class ResetTrackRunnable*/
