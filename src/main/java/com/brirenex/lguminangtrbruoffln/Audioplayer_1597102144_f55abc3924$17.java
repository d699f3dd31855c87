/*
 * Handles track info for one item. It removes dialog 3, ends the pending request, fills the
 * activity's info fields from the item and the result, and shows dialog 2. A null result leaves
 * artist, album and genre empty, and the comment is emptied every time.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Here the controls are updated after the fields are filled, unlike the Runnable that shows the same
 * dialog.
 */
final class Audioplayer_1597102144_f55abc3924$17 implements TrackInfoListener
{
  final Audioplayer_1597102144_f55abc3924 activity;
  final AudioItem item;

  Audioplayer_1597102144_f55abc3924$17(Audioplayer_1597102144_f55abc3924 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1597102144_f55abc3924.finishTrackInfoRequest(this.activity);
    this.activity.infoTitle = this.item.title;
    // Artist, album and genre come from the result only when one was delivered.
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.url;
    Audioplayer_1597102144_f55abc3924.updateTrackInfo(this.activity);
    this.activity.showingTrackInfo = true;
    Audioplayer_1597102144_f55abc3924.updateControls(this.activity);
    this.activity.showDialog(2);
  }
}
