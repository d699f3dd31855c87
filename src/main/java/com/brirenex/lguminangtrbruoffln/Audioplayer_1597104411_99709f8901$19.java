package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user no track info is available.
 */
final class Audioplayer_1597104411_99709f8901$19
    implements Runnable
{

    final Audioplayer_1597104411_99709f8901 this$0;

    Audioplayer_1597104411_99709f8901$19(Audioplayer_1597104411_99709f8901 audioplayer_1597104411_99709f8901)
    {
        this$0 = audioplayer_1597104411_99709f8901;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
