package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102070_209119596a$19
  implements Runnable
{
  final Audioplayer_1597102070_209119596a activity;

  Audioplayer_1597102070_209119596a$19(Audioplayer_1597102070_209119596a activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Dialog 3 is removed first so the toast is not shown alongside it.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
