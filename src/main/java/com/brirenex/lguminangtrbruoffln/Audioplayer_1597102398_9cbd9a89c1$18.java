package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102398_9cbd9a89c1$18
    implements Runnable
{

  @Override
  public final void run()
  {
    // The outcome matches a null TrackInfo in the listener, except that updateControls runs here
    // before the fields are filled, not after.
    activity.removeDialog(3);
    Audioplayer_1597102398_9cbd9a89c1.finishTrackInfoRequest(activity);
    Audioplayer_1597102398_9cbd9a89c1.updateControls(activity);
    activity.detailsTitle = item.title;
    activity.detailsArtist = "";
    activity.detailsAlbum = "";
    activity.detailsGenre = "";
    activity.detailsComment = "";
    activity.detailsUrl = item.url;
    Audioplayer_1597102398_9cbd9a89c1.fillTrackInfoDialog(activity);
    // The fields are filled before showDialog(2), so the dialog shows only the title and URL of
    // this item.
    activity.showingDetails = true;
    activity.showDialog(2);
  }

  final Audioplayer_1597102398_9cbd9a89c1 activity;
  final AudioItem item;

  Audioplayer_1597102398_9cbd9a89c1$18(Audioplayer_1597102398_9cbd9a89c1 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
}
