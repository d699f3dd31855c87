/*
 * Fills the track-info fields of the outer class when info arrives: it removes dialog 3, finishes
 * the request, and takes title and description from the item and artist, album and year from
 * trackInfo, or blanks when it is null.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113786_093e06a098$17
implements TrackInfoListener
{
  final Audioplayer_1597113786_093e06a098 outer;
  final AudioItem item;

  Audioplayer_1597113786_093e06a098$17(Audioplayer_1597113786_093e06a098 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1597113786_093e06a098.finishTrackInfoRequest(this.outer);
    this.outer.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    // The comment is always cleared, and the description comes from the item because trackInfo
    // supplies none.
    this.outer.infoComment = "";
    this.outer.infoDescription = this.item.description;
    Audioplayer_1597113786_093e06a098.fillTrackInfoDialog(this.outer);
    // Marked ready before updateControls so the controls reflect the filled info, then dialog 2 is
    // shown.
    this.outer.infoReady = true;
    Audioplayer_1597113786_093e06a098.updateControls(this.outer);
    this.outer.showDialog(2);
  }
}
