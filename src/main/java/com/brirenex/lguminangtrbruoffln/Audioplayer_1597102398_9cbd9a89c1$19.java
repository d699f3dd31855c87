package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102398_9cbd9a89c1$19
    implements Runnable
{

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 equals Toast.LENGTH_LONG. Dialog 3 is removed before the message is shown.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }

  final Audioplayer_1597102398_9cbd9a89c1 this$0;

  Audioplayer_1597102398_9cbd9a89c1$19(Audioplayer_1597102398_9cbd9a89c1 audioplayer_1597102398_9cbd9a89c1)
  {
    this$0 = audioplayer_1597102398_9cbd9a89c1;
  }
}
