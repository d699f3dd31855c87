/*
 * Load callback for one item: a result is handed with the item to playLoadedFile, and an error
 * keeps its message only for some status codes.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackLoadListener implements ItemLoader.LoadCallback
{
    final Audioplayer_1597069929_02128aea15 owner;
    final AudioItem item;

    TrackLoadListener(final Audioplayer_1597069929_02128aea15 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        Audioplayer_1597069929_02128aea15.playLoadedFile(owner, item, result);
    }

    @Override
    public final void onError(String msg, int statusCode)
    {
        // Only codes -3 and -1 store the message in lastErrorMessage, and any other code drops it.
        if (statusCode == -3 ||
            statusCode == -1)
        {
            owner.lastErrorMessage = msg;
        }
    }
}
