package com.brirenex.lguminangtrbruoffln;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for the services the app starts, which Robolectric only records: each
 * started intent goes to a new AudioplayerPlaylistManager, whose worker handles it, and the
 * broadcasts it sends are delivered on the main thread.
 */
final class StartedServices {

    private StartedServices() {
    }

    /** Runs the started intents, and those their broadcasts start, until none is left. */
    static void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            handle(intent);
        }
    }

    /** Handles one intent as the service's worker would, then delivers its broadcasts. */
    static void handle(Intent intent) {
        ServiceController<AudioplayerPlaylistManager> controller =
                Robolectric.buildService(AudioplayerPlaylistManager.class, intent).create();
        controller.get().onHandleIntent(intent);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
