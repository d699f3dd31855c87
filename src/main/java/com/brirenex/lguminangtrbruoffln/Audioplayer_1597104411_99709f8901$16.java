/*
 * Relays an item load to the player: a result starts playback of the captured item through
 * playLoadedFile, while an error keeps its message only for codes -3 and -1 and is otherwise
 * dropped.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597104411_99709f8901$16 implements ItemLoader.LoadCallback
{
    final Audioplayer_1597104411_99709f8901 player;
    final AudioItem item; 

    Audioplayer_1597104411_99709f8901$16(Audioplayer_1597104411_99709f8901 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult)
    {
        Audioplayer_1597104411_99709f8901.playLoadedFile(player, item, loadResult);
    }
    
    @Override
    public final void onError(String errorMsg, int errorCode)
    {
        if (errorCode == -3 || errorCode == -1)
            player.lastErrorMessage = errorMsg;
    }
}
