package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102398_9cbd9a89c1$19
    implements Runnable
{

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Duration 1 equals Toast.LENGTH_LONG. Dialog 3 is removed before the message is shown.
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }

  final Audioplayer_1597102398_9cbd9a89c1 activity;

  Audioplayer_1597102398_9cbd9a89c1$19(Audioplayer_1597102398_9cbd9a89c1 activity)
  {
    this.activity = activity;
  }
}
