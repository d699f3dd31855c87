/*
 * Closes dialog 3 and shows a long toast saying track info could not be got, leaving the
 * activity's track info fields unchanged.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597072313_a22a33634f$19 implements Runnable
{
  final Audioplayer_1597072313_a22a33634f activity;

  Audioplayer_1597072313_a22a33634f$19(Audioplayer_1597072313_a22a33634f activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
