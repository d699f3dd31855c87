package com.brirenex.lguminangtrbruoffln;

/**
 * Fills the activity's track-info fields for one item and then shows the details dialog.
 */
final class Audioplayer_1597072313_a22a33634f$17 implements TrackInfoListener
{
  final Audioplayer_1597072313_a22a33634f this$0;
  final AudioItem item;

  Audioplayer_1597072313_a22a33634f$17(Audioplayer_1597072313_a22a33634f activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this$0.removeDialog(3);
    Audioplayer_1597072313_a22a33634f.finishTrackInfoRequest(this$0);
    this$0.trackInfoTitle = item.title;
    // Without track info, artist, album and year are set to empty strings rather than left at old
    // values.
    if (trackInfo != null)
    {
        this$0.trackInfoArtist = trackInfo.artist;
        this$0.trackInfoAlbum = trackInfo.album;
        this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
    }
    this$0.trackInfoComment = "";
    this$0.trackInfoPath = item.url;
    Audioplayer_1597072313_a22a33634f.fillTrackInfoDialog(this$0);
    // The fields are all set before trackInfoReady and showDialog, so the dialog never sees
    // partial data.
    this$0.trackInfoReady = true;
    Audioplayer_1597072313_a22a33634f.updateControls(this$0);
    this$0.showDialog(2);
  }

}
