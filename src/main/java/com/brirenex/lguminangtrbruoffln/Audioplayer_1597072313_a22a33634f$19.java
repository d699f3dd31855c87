package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that track info is unavailable.
 */
final class Audioplayer_1597072313_a22a33634f$19 implements Runnable
{
  final Audioplayer_1597072313_a22a33634f this$0;

  Audioplayer_1597072313_a22a33634f$19(Audioplayer_1597072313_a22a33634f activity)
  {
    this$0 = activity;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
