/*
 * Receives the result of loading a single audio item: on success it passes the player, the
 * captured item and the result to playLoadedFile, and on error it keeps the message on the player
 * only for certain codes.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Callback for loading an individual item
 */
final class Audioplayer_1597104350_bd6d9c4e5b$16 implements ItemLoader.LoadCallback {
  final Audioplayer_1597104350_bd6d9c4e5b audioplayer;
  /**
   * The item captured when the load began, passed along with the result.
   */
  final AudioItem item;

  Audioplayer_1597104350_bd6d9c4e5b$16(Audioplayer_1597104350_bd6d9c4e5b audioplayer, AudioItem audioItem) {
    this.audioplayer = audioplayer;
    item = audioItem;
  }

  @Override
  public final void onResult(LoadResult loadResult) {
    Audioplayer_1597104350_bd6d9c4e5b.playLoadedFile(audioplayer, item, loadResult);
  }

  @Override
  public final void onError(String message, int code) {
    // keep the message only for error codes -3 and -1
    if (code == -3 || code == -1)
      audioplayer.loadError = message;
  }
}
