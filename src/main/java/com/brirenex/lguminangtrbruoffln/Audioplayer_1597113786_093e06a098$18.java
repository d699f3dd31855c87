/*
 * Shows track info without a lookup result: it removes dialog 3, finishes the request, updates
 * controls, and fills the fields with only the item's title and description, leaving artist,
 * album, year and comment blank.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113786_093e06a098$18
implements Runnable
{
  final Audioplayer_1597113786_093e06a098 outer;
  final AudioItem item;

  Audioplayer_1597113786_093e06a098$18(Audioplayer_1597113786_093e06a098 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1597113786_093e06a098.finishTrackInfoRequest(this.outer);
    Audioplayer_1597113786_093e06a098.updateControls(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoDescription = this.item.description;
    Audioplayer_1597113786_093e06a098.fillTrackInfoDialog(this.outer);
    // Set after the dialog fields are filled and before dialog 2 is shown.
    this.outer.infoReady = true;
    this.outer.showDialog(2);
  }
}
