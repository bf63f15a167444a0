package com.galvanix.accesscontrol;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.OpenItemSDK;

import io.realm.Realm;

public class AccessControlApplication extends Application {

    private static Context sContext;
    private static Location sLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        OpenItemSDK.init(this);
        Realm.init(this);
    }

    public static Context getAppContext() {
        return sContext;
    }

    /** The user's last known position, as the location updates give it. */
    public static void setLocation(Location location) {
        sLocation = location;
    }

    public static Location getLocation() {
        return sLocation;
    }

    /** Starts the app again from MainActivity, on a new task. */
    public void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** Forgets the device's session and settings, then starts again. */
    public void signOut() {
        AppData.getInstance().clear();
        restartApp();
    }
}
