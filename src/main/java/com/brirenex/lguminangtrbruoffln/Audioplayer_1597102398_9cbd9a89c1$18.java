package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102398_9cbd9a89c1$18
    implements Runnable
{

  @Override
  public final void run()
  {
    // The outcome matches a null TrackInfo in the listener, except that updateControls runs here
    // before the fields are filled, not after.
    this$0.removeDialog(3);
    Audioplayer_1597102398_9cbd9a89c1.finishTrackInfoRequest(this$0);
    Audioplayer_1597102398_9cbd9a89c1.updateControls(this$0);
    this$0.detailsTitle = val$item.title;
    this$0.detailsArtist = "";
    this$0.detailsAlbum = "";
    this$0.detailsGenre = "";
    this$0.detailsComment = "";
    this$0.detailsUrl = val$item.url;
    Audioplayer_1597102398_9cbd9a89c1.fillTrackInfoDialog(this$0);
    // The fields are filled before showDialog(2), so the dialog shows only the title and URL of
    // this item.
    this$0.showingDetails = true;
    this$0.showDialog(2);
  }

  final Audioplayer_1597102398_9cbd9a89c1 this$0;
  final AudioItem val$item;

  Audioplayer_1597102398_9cbd9a89c1$18(Audioplayer_1597102398_9cbd9a89c1 audioplayer_1597102398_9cbd9a89c1, AudioItem audioitem)
  {
    this$0 = audioplayer_1597102398_9cbd9a89c1;
    val$item = audioitem;
  }
}
