/*
 * Handles the answer to a track info request: it closes dialog 3, ends the request, fills the
 * activity's info fields from the item and the returned TrackInfo, and opens dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102070_209119596a$17
  implements TrackInfoListener
{
  final Audioplayer_1597102070_209119596a activity;
  final AudioItem item;

  Audioplayer_1597102070_209119596a$17(Audioplayer_1597102070_209119596a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1597102070_209119596a.finishTrackInfoRequest(this.activity);
    this.activity.infoTitle = this.item.title;

    // A null TrackInfo still shows the dialog, with artist, album and year blank.
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoYear = trackInfo.year;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
    }

    // The comment field is always cleared, whatever TrackInfo holds.
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Audioplayer_1597102070_209119596a.fillTrackInfoDialog(this.activity);
    this.activity.infoReady = true;
    Audioplayer_1597102070_209119596a.updateControls(this.activity);
    this.activity.showDialog(2);
  }
}
