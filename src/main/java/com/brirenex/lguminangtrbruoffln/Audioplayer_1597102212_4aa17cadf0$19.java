/*
 * Closes the owner's dialog 3 and shows a long toast with the unable-to-get-track-info message;
 * nothing else on the owner changes.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102212_4aa17cadf0$19 implements Runnable {

        Audioplayer_1597102212_4aa17cadf0$19(final Audioplayer_1597102212_4aa17cadf0 owner) {
            this.owner = owner;
        }

        private final Audioplayer_1597102212_4aa17cadf0 owner;

        @Override
        public final void run() {
            owner.removeDialog(3);
            // The owner is passed as the toast's Context.
            Toast.makeText(owner, R.string.unable_to_get_track_info,
                                                                                   Toast.LENGTH_LONG).
                show();
        }
    }
