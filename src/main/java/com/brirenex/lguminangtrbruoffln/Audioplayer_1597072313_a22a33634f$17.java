/*
 * Fills the activity's track info fields from a TrackInfo for the captured item, then shows the
 * track info dialog. It removes dialog 3 and finishes the pending request first, and shows dialog
 * 2 only after the fields and the dialog contents are set.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072313_a22a33634f$17 implements TrackInfoListener
{
  final Audioplayer_1597072313_a22a33634f activity;
  final AudioItem item;

  Audioplayer_1597072313_a22a33634f$17(Audioplayer_1597072313_a22a33634f activity, AudioItem audioItem)
  {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    Audioplayer_1597072313_a22a33634f.finishTrackInfoRequest(activity);
    activity.trackInfoTitle = item.title;
    // A null result still opens the dialog, with artist, album and year left empty.
    if (trackInfo != null)
    {
        activity.trackInfoArtist = trackInfo.artist;
        activity.trackInfoAlbum = trackInfo.album;
        activity.trackInfoYear = trackInfo.year;
    }
    else
    {
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
    }
    activity.trackInfoComment = "";
    activity.trackInfoPath = item.url;
    Audioplayer_1597072313_a22a33634f.fillTrackInfoDialog(activity);
    activity.trackInfoReady = true;
    Audioplayer_1597072313_a22a33634f.updateControls(activity);
    activity.showDialog(2);
  }

}
