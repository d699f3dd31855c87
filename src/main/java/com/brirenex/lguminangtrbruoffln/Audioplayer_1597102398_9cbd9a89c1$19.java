/*
 * Runnable that removes the activity's dialog 3 and shows the unable_to_get_track_info text as a
 * long toast, without calling finishTrackInfoRequest or opening dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102398_9cbd9a89c1$19
    implements Runnable
{

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Dialog 3 is removed before the message is shown.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audioplayer_1597102398_9cbd9a89c1 activity;

  Audioplayer_1597102398_9cbd9a89c1$19(Audioplayer_1597102398_9cbd9a89c1 activity)
  {
    this.activity = activity;
  }
}
