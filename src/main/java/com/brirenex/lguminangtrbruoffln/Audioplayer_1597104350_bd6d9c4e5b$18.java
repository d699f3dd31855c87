/*
 * Shows the track info dialog with only the item's title and description, leaving the artist,
 * album, genre and extra fields empty.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Runnable to run on main thread
 */
final class Audioplayer_1597104350_bd6d9c4e5b$18 implements Runnable {
  final Audioplayer_1597104350_bd6d9c4e5b audioplayer;
  final AudioItem item;

  Audioplayer_1597104350_bd6d9c4e5b$18(Audioplayer_1597104350_bd6d9c4e5b audioplayer, AudioItem audioItem) {
    this.audioplayer = audioplayer;
    item = audioItem;
  }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    Audioplayer_1597104350_bd6d9c4e5b.finishTrackInfoRequest(audioplayer);
    // Unlike the listener in $17, this calls updateControls before infoShown is set to true.
    Audioplayer_1597104350_bd6d9c4e5b.updateControls(audioplayer);
    audioplayer.infoTitle = item.title;
    audioplayer.infoArtist = "";
    audioplayer.infoAlbum = "";
    audioplayer.infoGenre = "";
    audioplayer.infoExtra = "";
    audioplayer.infoDescription = item.description;
    Audioplayer_1597104350_bd6d9c4e5b.fillTrackInfoDialog(audioplayer);
    audioplayer.infoShown = true;
    audioplayer.showDialog(2);
  }
}
