package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597101475_1dbd754edb$19 implements Runnable {
    final Audioplayer_1597101475_1dbd754edb this$0;

    @Override
    public final void run() {
        // On failure, dialog 3 is removed and a long toast is shown. The info dialog is not
        // opened.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1597101475_1dbd754edb$19(Audioplayer_1597101475_1dbd754edb this$0) {
        this.this$0 = this$0;
    }
}
