/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class TrackInfoErrorTask
implements Runnable {

  final Audioplayer_1597071960_facfff9926 activity;

  TrackInfoErrorTask(Audioplayer_1597071960_facfff9926 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
