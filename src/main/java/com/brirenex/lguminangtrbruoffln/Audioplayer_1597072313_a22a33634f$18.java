/*
 * Shows the track info dialog for the captured item with only its title and path, leaving artist,
 * album, year and comment empty.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072313_a22a33634f$18 implements Runnable
{
  final Audioplayer_1597072313_a22a33634f activity;
  final AudioItem item;

  Audioplayer_1597072313_a22a33634f$18(Audioplayer_1597072313_a22a33634f activity, AudioItem audioItem)
  {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1597072313_a22a33634f.finishTrackInfoRequest(activity);
    Audioplayer_1597072313_a22a33634f.updateControls(activity);
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoComment = "";
    activity.trackInfoPath = item.url;
    // All fields are set before fillTrackInfoDialog runs, and dialog 2 is shown last, after
    // trackInfoReady is set.
    Audioplayer_1597072313_a22a33634f.fillTrackInfoDialog(activity);
    activity.trackInfoReady = true;
    activity.showDialog(2);
  }
}
