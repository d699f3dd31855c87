/*
 * When track info arrives, it closes dialog 3, ends the pending request, copies the title and
 * description from the item and the artist, album and genre from the info into the player, fills
 * the info dialog and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597104350_bd6d9c4e5b$17 implements TrackInfoListener {
  final Audioplayer_1597104350_bd6d9c4e5b audioplayer;
  final AudioItem item;

  Audioplayer_1597104350_bd6d9c4e5b$17(Audioplayer_1597104350_bd6d9c4e5b audioplayer, AudioItem audioItem) {
    this.audioplayer = audioplayer;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    audioplayer.removeDialog(3);
    Audioplayer_1597104350_bd6d9c4e5b.finishTrackInfoRequest(audioplayer);
    audioplayer.infoTitle = item.title;
    // A null trackInfo leaves the artist, album and genre as empty strings, not null.
    if (trackInfo != null) {
      audioplayer.infoArtist = trackInfo.artist;
      audioplayer.infoAlbum = trackInfo.album;
      audioplayer.infoGenre = trackInfo.genre;
    } else {
      audioplayer.infoArtist = "";
      audioplayer.infoAlbum = "";
      audioplayer.infoGenre = "";
    }
    audioplayer.infoExtra = "";
    audioplayer.infoDescription = item.description;
    Audioplayer_1597104350_bd6d9c4e5b.fillTrackInfoDialog(audioplayer);
    audioplayer.infoShown = true;
    // Runs after infoShown is set, so the controls reflect that the info is shown.
    Audioplayer_1597104350_bd6d9c4e5b.updateControls(audioplayer);
    // Shown only after fillTrackInfoDialog has filled the dialog's fields.
    audioplayer.showDialog(2);
  }
}
