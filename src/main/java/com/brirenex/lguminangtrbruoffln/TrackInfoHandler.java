/*
 * Receives the track info for one item, removes dialog 3 and clears the pending request. It then
 * fills the activity's info fields from the item and the info, prepares the dialog, updates the
 * controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackInfoHandler
implements TrackInfoListener {

  final Audioplayer_1597071960_facfff9926 activity;
  final AudioItem item;

  TrackInfoHandler(Audioplayer_1597071960_facfff9926 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfoRequest();
    this.activity.infoTitle = this.item.title;

    // Null info leaves artist, album and year as empty strings, so the dialog still opens with
    // only title and path filled.
    if (trackInfo != null) {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoYear = trackInfo.year;
    }
    else {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
    }

    this.activity.infoComment = "";
    this.activity.infoPath = this.item.url;
    this.activity.prepareInfoDialog();
    this.activity.infoDialogShown = true;
    this.activity.updateControls();
    this.activity.showDialog(2);
  }
}
