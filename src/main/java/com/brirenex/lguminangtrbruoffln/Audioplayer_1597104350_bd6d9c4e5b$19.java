/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * player as the Context.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

/**
 * Runnable to run on main thread
 */
final class Audioplayer_1597104350_bd6d9c4e5b$19 implements Runnable {
  final Audioplayer_1597104350_bd6d9c4e5b audioplayer;

  Audioplayer_1597104350_bd6d9c4e5b$19(Audioplayer_1597104350_bd6d9c4e5b audioplayer) {
    this.audioplayer = audioplayer;
  }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
