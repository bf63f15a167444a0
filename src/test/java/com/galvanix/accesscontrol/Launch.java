package com.galvanix.accesscontrol;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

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
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8080));
        try {
            AppData.getInstance().setBaseUrl(server.getBaseUrl());
            AppData.getInstance().setDeviceToken(System.getProperty("token", ServerTest.RESIDENT_TOKEN));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView status = activity.findViewById(R.id.tvStatus);
            ServerTest.await(() -> AppData.getInstance().hasConfiguration() || status.getText().toString().startsWith("Unable"));
            String tab = System.getProperty("tab");
            if (tab != null) {
                BottomNavigationView navigation = activity.findViewById(R.id.navigation);
                int id = activity.getResources().getIdentifier("nav_" + tab, "id", activity.getPackageName());
                navigation.setSelectedItemId(id);
                ServerTest.await(() -> true);
                Thread.sleep(2000);
                ServerTest.await(() -> true);
            }
            android.app.Activity shown = activity;
            android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                // A tab that opens its own activity (the Inbox) is shown by that activity.
                shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup().get();
                long until = System.currentTimeMillis() + 4000;
                ServerTest.await(() -> System.currentTimeMillis() > until);
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("==== screen of " + shown.getClass().getSimpleName());
            print(root);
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
