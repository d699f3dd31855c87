package com.brirenex.lguminangtrbruoffln;

/**
 * Fills the same fields as the track-info listener but with empty metadata, keeping only the
 * item's title and path.
 */
final class Audioplayer_1597104411_99709f8901$18
    implements Runnable
{

    final Audioplayer_1597104411_99709f8901 this$0;
    final AudioItem item;

    Audioplayer_1597104411_99709f8901$18(Audioplayer_1597104411_99709f8901 audioplayer_1597104411_99709f8901, AudioItem audioitem)
    {
        this$0 = audioplayer_1597104411_99709f8901;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1597104411_99709f8901.finishTrackInfoRequest(this$0);
        // Runs before the fields are filled, unlike in the track-info listener.
        Audioplayer_1597104411_99709f8901.updateControls(this$0);
        this$0.trackTitle = item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackComment = "";
        this$0.trackPath = item.url;
        Audioplayer_1597104411_99709f8901.fillTrackInfoDialog(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
