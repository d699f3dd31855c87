package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

/**
 * Handles a failed track-info request by removing dialog 3 and showing a long toast, leaving the
 * info fields and infoReady unchanged.
 */
final class Audioplayer_1597113786_093e06a098$19
implements Runnable
{
  final Audioplayer_1597113786_093e06a098 outer;

  Audioplayer_1597113786_093e06a098$19(Audioplayer_1597113786_093e06a098 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
