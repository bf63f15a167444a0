/*
 * Starts the app's main screen against a local StandInServer for a person to look at, with no
 * assertions of its own. It points AppData at the server, waits for the contact configuration or
 * an error, switches tab when asked, then prints every visible text and saves a PNG of the window.
 * System properties pick the port, the device token and the tab. The Remotes tab also gets three
 * advertising AccessPoints and the Bluetooth and location permissions. The server is stopped in a
 * finally block, so a failed launch still frees the port.
 */
package com.galvanix.accesscontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvanix.accesscontrol.config.AppData;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.AccessPoint;
import standin.StandInServer;

/**
 * Starts the app for a person: the stand-in server on port 8080 (-Dport), MainActivity under
 * Robolectric with the device token of -Dtoken (the seeded resident by default), the tab of -Dtab
 * (remotes, bookings, inbox, settings) when given. Prints the texts on screen and writes
 * target/launch.png. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Integer.getInteger falls back to 8080 when -Dport is missing or not a number.
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8080));
        try {
            AppData.getInstance().setBaseUrl(server.getBaseUrl());
            AppData.getInstance().setDeviceToken(System.getProperty("token", ServerTest.RESIDENT_TOKEN));
            // Remotes: the seeded Bluetooth checkpoints' access points, in range, Bluetooth on and allowed.
            List<AccessPoint> accessPoints = new ArrayList<>();
            // Permissions and access points are set up before the activity is built, so they are
            // already in place when it starts.
            if ("remotes".equals(System.getProperty("tab"))) {
                Application app = RuntimeEnvironment.getApplication();
                shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                accessPoints.add(new AccessPoint(app, "OIAP0002", "C0:FF:EE:00:00:02", -60));
                accessPoints.add(new AccessPoint(app, "OIAP0003", "C0:FF:EE:00:00:03", -72));
                accessPoints.add(new AccessPoint(app, "GMAG0004", "C0:FF:EE:00:00:04", -90));
            }
            // setup() runs create, start and resume, so the configuration fetch is under way
            // before the wait below.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView status = activity.findViewById(R.id.tvStatus);
            // Stops waiting once the configuration has arrived or the status line reports a
            // failure starting with "Unable"; await fails after 10 s otherwise.
            ServerTest.await(() -> AppData.getInstance().hasConfiguration() || status.getText().toString().startsWith("Unable"));
            String tab = System.getProperty("tab");
            if (tab != null) {
                BottomNavigationView navigation = activity.findViewById(R.id.navigation);
                // Tab ids follow nav_<tab>, so -Dtab=bookings selects R.id.nav_bookings; an
                // unknown name gives id 0.
                int id = activity.getResources().getIdentifier("nav_" + tab, "id", activity.getPackageName());
                navigation.setSelectedItemId(id);
                // An always-true condition skips the polling loop and just drains the main looper
                // once.
                ServerTest.await(() -> true);
                // Four rounds of advertising, each followed by half a second of real time and a
                // looper drain, give scan results time to reach the screen; with no access points
                // the loop only waits.
                for (int i = 0; i < 4; i++) {
                    accessPoints.forEach(AccessPoint::advertise);
                    Thread.sleep(500);
                    ServerTest.await(() -> true);
                }
            }
            android.app.Activity shown = activity;
            // nextStarted skips permission requests, so a tab that only asks for permissions
            // counts as starting nothing.
            android.content.Intent started = ServerTest.nextStarted(activity);
            if (started != null) {
                // A tab that opens its own activity (the Inbox) is shown by that activity.
                shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup().get();
                // The condition turns true only after 4 s, so the new activity's looper work and
                // any server replies get that long to arrive.
                long until = System.currentTimeMillis() + 4000;
                ServerTest.await(() -> System.currentTimeMillis() > until);
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("==== screen of " + shown.getClass().getSimpleName());
            print(root);
            // Drawn at the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("==== wrote target/launch.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView text; an invisible or
     * gone view is skipped together with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
