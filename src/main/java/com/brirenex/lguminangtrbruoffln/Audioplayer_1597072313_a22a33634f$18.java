package com.brirenex.lguminangtrbruoffln;

/**
 * Shows the track-info dialog with only the item's title and path; every other field is cleared.
 */
final class Audioplayer_1597072313_a22a33634f$18 implements Runnable
{
  final Audioplayer_1597072313_a22a33634f this$0;
  final AudioItem item;

  Audioplayer_1597072313_a22a33634f$18(Audioplayer_1597072313_a22a33634f activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1597072313_a22a33634f.finishTrackInfoRequest(this$0);
    Audioplayer_1597072313_a22a33634f.updateControls(this$0);
    this$0.trackInfoTitle = item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoComment = "";
    this$0.trackInfoPath = item.url;
    Audioplayer_1597072313_a22a33634f.fillTrackInfoDialog(this$0);
    // The ready flag is set before dialog 2 is shown.
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
