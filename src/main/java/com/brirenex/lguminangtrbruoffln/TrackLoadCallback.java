/*
 * Relays the load outcome for the one item it was built with to the owner: results pass to
 * onTrackLoaded paired with that item, and errors can only change the owner's stored last error
 * message.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackLoadCallback implements ItemLoader.LoadCallback
{
    final Audioplayer_1597102325_0df62c635b owner;
final AudioItem item;

TrackLoadCallback(final Audioplayer_1597102325_0df62c635b owner, AudioItem item)
    {
        this.owner = owner;
this.item = item;
}

    @Override
    public final void onResult(LoadResult result)
    {
        this.owner.onTrackLoaded(this.item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message. All other codes are ignored.
        if (code == -3 ||
             code == -1)
        {
            this.owner.lastErrorMessage = message;
        }
    }
}
