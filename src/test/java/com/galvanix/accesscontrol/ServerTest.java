package com.galvanix.accesscontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.config.AppData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Base of the tests that talk to the stand-in server: one server a test, the resident's token set. */
public abstract class ServerTest {

    public static final String RESIDENT_TOKEN = "resident-device-token";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        forgetTheFirstApplication();
        server = StandInServer.start(0);
        AppData.getInstance().setBaseUrl(server.getBaseUrl());
        AppData.getInstance().setDeviceToken(RESIDENT_TOKEN);
    }

    /**
     * AndroidViewModelFactory keeps the first Application it is given, and FileProvider the folders
     * of the first; each Robolectric test has a new Application, whose files the app must use.
     */
    private static void forgetTheFirstApplication() throws Exception {
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean isPermissionRequest(Intent intent) {
        return "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction());
    }

    /**
     * The next activity the app started, passing over permission requests: the first screen, the
     * Remotes tab, asks for its permissions whenever its Bluetooth state changes. Null when none.
     */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null && isPermissionRequest(intent)) {
        }
        return intent;
    }

    /** The next activity started for a result, passing over permission requests; null when none. */
    public static ShadowActivity.IntentForResult nextStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null && isPermissionRequest(started.intent)) {
        }
        return started;
    }

    /** Waits for the next activity started for a result, passing over permission requests. */
    public static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = nextStartedForResult(activity)) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void await(BooleanSupplier condition) {
        await(condition, 10);
    }

    public static void await(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
