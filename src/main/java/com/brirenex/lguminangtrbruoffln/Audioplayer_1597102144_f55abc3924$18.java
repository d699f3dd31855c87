/*
 * Opens dialog 2 for an item without track info: it removes dialog 3, ends the request, takes
 * title and path from the item and sets the other fields to empty strings.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102144_f55abc3924$18
  implements Runnable
{
  final Audioplayer_1597102144_f55abc3924 activity;
  final AudioItem item;

  Audioplayer_1597102144_f55abc3924$18(Audioplayer_1597102144_f55abc3924 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Here updateControls runs before the fields are set, and only the title and path are
   * filled.
   */
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1597102144_f55abc3924.finishTrackInfoRequest(this.activity);
    Audioplayer_1597102144_f55abc3924.updateControls(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.url;
    Audioplayer_1597102144_f55abc3924.updateTrackInfo(this.activity);
    // showingTrackInfo is set only after updateControls has run, so that refresh still sees the
    // earlier value.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
