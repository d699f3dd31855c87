/*
 * Callback for an item load that passes a successful result, with the captured item, to the
 * owner's playLoadedFile.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072074_0fb67fc46b$16 implements ItemLoader.LoadCallback
{
    final AudioItem item;
    final Audioplayer_1597072074_0fb67fc46b owner;

    Audioplayer_1597072074_0fb67fc46b$16(Audioplayer_1597072074_0fb67fc46b audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1597072074_0fb67fc46b.playLoadedFile(owner, item, loadresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message in the owner's lastMessage; every other code is
        // ignored.
        switch (code)
        {
        default:
            return;

        case -3: 
        case -1: 
            owner.lastMessage = message;
            break;
        }
    }
}
