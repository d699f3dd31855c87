package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102398_9cbd9a89c1$17 implements TrackInfoListener
{
    final Audioplayer_1597102398_9cbd9a89c1 this$0;
    final AudioItem val$item;

    Audioplayer_1597102398_9cbd9a89c1$17(Audioplayer_1597102398_9cbd9a89c1 audioplayer_1597102398_9cbd9a89c1, AudioItem audioitem)
    {
        this$0 = audioplayer_1597102398_9cbd9a89c1;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1597102398_9cbd9a89c1.finishTrackInfoRequest(this$0);
        this$0.detailsTitle = val$item.title;
        // A null TrackInfo clears artist, album and genre, so values from a previously shown item
        // are not displayed.
        if(trackinfo != null)
        {
            this$0.detailsArtist = trackinfo.artist;
            this$0.detailsAlbum = trackinfo.album;
            this$0.detailsGenre = trackinfo.genre;
        } else
        {
            this$0.detailsArtist = "";
            this$0.detailsAlbum = "";
            this$0.detailsGenre = "";
        }
        this$0.detailsComment = "";
        this$0.detailsUrl = val$item.url;
        Audioplayer_1597102398_9cbd9a89c1.fillTrackInfoDialog(this$0);
        // All details fields are set before showingDetails and showDialog(2), so the dialog is
        // built from this item.
        this$0.showingDetails = true;
        Audioplayer_1597102398_9cbd9a89c1.updateControls(this$0);
        this$0.showDialog(2);
    }
}
