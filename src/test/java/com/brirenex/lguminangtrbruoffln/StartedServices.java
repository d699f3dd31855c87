/*
 * bind must be called for a service before the code under test binds to it, so that the bind is
 * answered by the instance made here. run and handle then process the intents that Robolectric has
 * recorded as started. Each call to handle uses a fresh service instance. Broadcasts are delivered
 * by idling the main looper after each intent.
 */
package com.brirenex.lguminangtrbruoffln;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;

/**
 * Plays Android's part for the services the app starts and binds, which Robolectric only records:
 * each started intent goes to a new instance of its service, whose worker handles it, and the
 * broadcasts it sends are delivered on the main thread.
 */
final class StartedServices {

    private StartedServices() {
    }

    /** Creates the service, and has a later bindService to it connect to this instance. */
    static <T extends Service> ServiceController<T> bind(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(service).create();
        // The binder is obtained once with a null intent, and then returned for every bindService
        // to this service's intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), controller.get().onBind(null));
        return controller;
    }

    /** Runs the started intents, and those their broadcasts start, until none is left. */
    static void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // The queue is polled again after each intent, so services started by a broadcast's
        // receiver are also handled before run returns.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            handle(intent);
        }
    }

    /**
     * Handles one intent as its service's worker would, then delivers the broadcasts. Robolectric
     * also records the intents of bindService, whose services bind already runs.
     */
    static void handle(Intent intent) {
        try {
            // The intent must name a component; the service class is loaded from it.
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(service)) {
                return;
            }
            // Each intent gets a new instance, created with that intent.
            ServiceController<? extends IntentService> controller = Robolectric.buildService(
                    service.asSubclass(IntentService.class), intent).create();
            // onHandleIntent is protected, so it is reached by reflection on IntentService; invoke
            // still runs the subclass's override.
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(controller.get(), intent);
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            // A reflective failure becomes an AssertionError, so the calling test fails.
            throw new AssertionError(e);
        }
        // Delivers on the main thread the broadcasts the service posted while it ran.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
