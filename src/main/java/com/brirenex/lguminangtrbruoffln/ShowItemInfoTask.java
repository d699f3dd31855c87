/*
 * Shows the info dialog for an item using only its title and URL, with artist, album, year and
 * comment blanked. It first removes dialog 3 and clears the pending track-info request. The fields
 * are set before prepareInfoDialog so the dialog is built from them.
 */
package com.brirenex.lguminangtrbruoffln;

final class ShowItemInfoTask
implements Runnable {

  final Audioplayer_1597071960_facfff9926 activity;
  final AudioItem item;

  ShowItemInfoTask(Audioplayer_1597071960_facfff9926 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfoRequest();
    this.activity.updateControls();
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoYear = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.url;
    this.activity.prepareInfoDialog();
    this.activity.infoDialogShown = true;
    this.activity.showDialog(2);
  }
}
