package com.renvibex.dz.brainwaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper that plays the phone's part for services, which Robolectric only records: a start
 * (foreground or not) creates the service and runs onStartCommand once, a bind hands the running
 * service's binder to the connection (after the start's own messages, as on a phone), and
 * stopService or stopSelf destroys it. Use with @Config(shadows = {ServiceHost.class, ServiceHost.SelfStop.class}) and
 * ServiceHost.stopAll() after each test.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceHost extends ShadowContextImpl {
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    /** Robolectric's startForegroundService goes through this one, so each start runs onStartCommand once. */
    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        controller(intent).withIntent(intent).startCommand(0, 1);
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        super.stopService(intent);
        return destroy(intent.getComponent().getClassName());
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = controller(intent).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        return super.bindService(intent, connection, flags);
    }

    /** The running instance of the service, or null. */
    static <T extends Service> T running(Class<T> type) {
        ServiceController<? extends Service> controller = RUNNING.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    private static ServiceController<? extends Service> controller(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = RUNNING.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            RUNNING.put(name, controller);
        }
        return controller;
    }

    private static boolean destroy(String name) {
        ServiceController<? extends Service> controller = RUNNING.remove(name);
        if (controller != null) {
            controller.destroy();
        }
        return controller != null;
    }

    /** Ends every service still running; call it after each test (Robolectric resets only its own shadows). */
    static void stopAll() {
        for (String name : RUNNING.keySet().toArray(new String[0])) {
            destroy(name);
        }
    }

    /** stopSelf ends the service on the next main-looper turn, as the phone does. */
    @Implements(Service.class)
    public static class SelfStop extends ShadowService {
        @RealObject
        Service self;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            final String name = self.getClass().getName();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (RUNNING.containsKey(name) && RUNNING.get(name).get() == self) {
                        destroy(name);
                    }
                }
            });
        }
    }
}
