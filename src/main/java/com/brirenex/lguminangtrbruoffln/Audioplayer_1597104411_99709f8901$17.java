package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597104411_99709f8901$17
    implements TrackInfoListener
{

    final Audioplayer_1597104411_99709f8901 this$0;
    final AudioItem item;

    Audioplayer_1597104411_99709f8901$17(Audioplayer_1597104411_99709f8901 audioplayer_1597104411_99709f8901, AudioItem audioitem)
    {
        this$0 = audioplayer_1597104411_99709f8901;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Removes dialog 3 first, then fills the track fields before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1597104411_99709f8901.finishTrackInfoRequest(this$0);
        this$0.trackTitle = item.title;
        // With no track info, artist, album and year become empty strings rather than keeping the
        // previous track's values.
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackYear = trackinfo.year;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = item.url;
        Audioplayer_1597104411_99709f8901.fillTrackInfoDialog(this$0);
        // Set only after every field is filled, just before the dialog shows them.
        this$0.trackInfoLoaded = true;
        Audioplayer_1597104411_99709f8901.updateControls(this$0);
        this$0.showDialog(2);
    }
}
