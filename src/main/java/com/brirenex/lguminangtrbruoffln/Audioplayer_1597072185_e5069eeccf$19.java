/*
 * Runnable that removes dialog 3 on the outer object and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597072185_e5069eeccf$19 implements Runnable
{
  final Audioplayer_1597072185_e5069eeccf outer;

  Audioplayer_1597072185_e5069eeccf$19(Audioplayer_1597072185_e5069eeccf outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
