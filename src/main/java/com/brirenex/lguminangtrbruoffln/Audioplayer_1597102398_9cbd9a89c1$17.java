/*
 * Listener that turns a track-info reply for one item into the details dialog: it removes dialog
 * 3, ends the pending request, sets the activity's details fields from the item and the TrackInfo,
 * fills the dialog, refreshes the controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102398_9cbd9a89c1$17 implements TrackInfoListener
{
    final Audioplayer_1597102398_9cbd9a89c1 activity;
    final AudioItem item;

    Audioplayer_1597102398_9cbd9a89c1$17(Audioplayer_1597102398_9cbd9a89c1 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1597102398_9cbd9a89c1.finishTrackInfoRequest(activity);
        activity.detailsTitle = item.title;
        if(trackinfo != null)
        {
            activity.detailsArtist = trackinfo.artist;
            activity.detailsAlbum = trackinfo.album;
            activity.detailsGenre = trackinfo.genre;
        } else
        {
            activity.detailsArtist = "";
            activity.detailsAlbum = "";
            activity.detailsGenre = "";
        }
        // The comment is emptied in both branches.
        activity.detailsComment = "";
        activity.detailsUrl = item.url;
        Audioplayer_1597102398_9cbd9a89c1.fillTrackInfoDialog(activity);
        activity.showingDetails = true;
        Audioplayer_1597102398_9cbd9a89c1.updateControls(activity);
        activity.showDialog(2);
    }
}
