/*
 * Ends a track info request that produced no data: it closes dialog 3, finishes the request, and
 * opens dialog 2 showing only the item's title and description with the other fields blank.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102070_209119596a$18
  implements Runnable
{
  final Audioplayer_1597102070_209119596a activity;
  final AudioItem item;

  Audioplayer_1597102070_209119596a$18(Audioplayer_1597102070_209119596a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
  this.activity.removeDialog(3);
  Audioplayer_1597102070_209119596a.finishTrackInfoRequest(this.activity);
  // Unlike the TrackInfoListener path, updateControls runs here before infoReady is set to true.
  Audioplayer_1597102070_209119596a.updateControls(this.activity);
  this.activity.infoTitle = this.item.title;
  this.activity.infoArtist = "";
  this.activity.infoAlbum = "";
  this.activity.infoYear = "";
  this.activity.infoComment = "";
  this.activity.infoDescription = this.item.description;
  Audioplayer_1597102070_209119596a.fillTrackInfoDialog(this.activity);
  this.activity.infoReady = true;
  this.activity.showDialog(2);
  }
}
