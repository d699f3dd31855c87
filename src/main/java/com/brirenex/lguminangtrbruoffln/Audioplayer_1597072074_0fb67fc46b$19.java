/*
 * Runnable that ends a failed track-info request with a long toast on the owner, leaving the info
 * fields and dialog 2 untouched.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597072074_0fb67fc46b$19
    implements Runnable
{

    final Audioplayer_1597072074_0fb67fc46b owner;

    Audioplayer_1597072074_0fb67fc46b$19(Audioplayer_1597072074_0fb67fc46b audioplayer_1597072074_0fb67fc46b)
    {
        owner = audioplayer_1597072074_0fb67fc46b;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Dialog 3 is removed before the toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
