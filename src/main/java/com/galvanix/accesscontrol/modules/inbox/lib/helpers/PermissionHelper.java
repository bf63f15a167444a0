package com.galvanix.accesscontrol.modules.inbox.lib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static final String TAG = PermissionHelper.class.getName();

    /**
     * Single-permission shorthand for the array overload below.
     */
    public static boolean isPermissionGrantedAndRequest(Context context, Object host, String permission){
        return isPermissionGrantedAndRequest(context, host, new String[]{permission});
    }

    /**
     * Returns true only when nothing needs asking. Otherwise it asks through host with request code
     * 4526, which comes back in onRequestPermissionsResult, and returns false. Below API 23 it
     * returns true even if something is ungranted.
     */
    public static boolean isPermissionGrantedAndRequest(Context context, Object host, String[] permissions){

        List<String> needGrant = ungrantedPermissions(context, permissions);

        if (!needGrant.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            final String[] toGrant = needGrant.toArray(new String[0]);

            // A host that is neither an Activity nor a Fragment gets no request, yet false is still
            // returned.
            if (host instanceof Activity){
                ((Activity)host).requestPermissions(toGrant, 4526);
            } else if (host instanceof Fragment){
                ((Fragment)host).requestPermissions(toGrant, 4526);
            }

            return false;
        }

        return true;

    }

    private static List<String> ungrantedPermissions(Context context, String[] permissions){
        List<String> needGrant = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionGranted(context, permission)) continue;
            needGrant.add(permission);
        }

        return needGrant;
    }

    public static boolean isPermissionGranted(Context context, String permission){
        if (context == null) return false;
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
