/*
 * Drops dialog 3 and shows a long toast saying the track info could not be obtained; only the
 * activity reference is kept.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102144_f55abc3924$19
  implements Runnable
{
  final Audioplayer_1597102144_f55abc3924 activity;

  Audioplayer_1597102144_f55abc3924$19(Audioplayer_1597102144_f55abc3924 activity)
  {
    this.activity = activity;
  }

  /**
   * Removes dialog 3 first.
   */
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
