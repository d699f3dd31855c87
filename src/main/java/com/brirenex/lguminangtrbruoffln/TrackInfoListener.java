package com.brirenex.lguminangtrbruoffln;

/**
 * Passes the result of loading one item's track to the player, and remembers the item it belongs
 * to.
 */
final class TrackInfoListener implements com.brirenex.lguminangtrbruoffln.ItemLoader.LoadCallback
{
    final com.brirenex.lguminangtrbruoffln.AudioplayerActivity player;
    final AudioItem item;

TrackInfoListener(com.brirenex.lguminangtrbruoffln.AudioplayerActivity player, AudioItem item)
{
    this.player = player;
    this.item = item;
}

//-------------------------------------------------------------
// ItemLoader.LoadCallback implementation
//-------------------------------------------------------------
@Override
final public void onTrackLoaded(LoadResult result)
{
    player.onTrackInfo(item, result);
}

@Override
final public void onTrackError(String errorMessage, int e)
{
    // Only error codes -3 and -1 store the message on the player. Any other code is ignored.
    if (e == -3
     || e == -1)
    {
        player.trackErrorMessage = errorMessage;
    }
}

}/*class TrackInfoListener*/
