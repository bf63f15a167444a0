package com.galvanix.accesscontrol.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.galvanix.accesscontrol.R;

/**
 * Screen helpers.
 */
public class Utils {

    /** Shows the app's banner in the image view. */
    public static void setBanner(Activity activity, ImageView imageView) {
        if (activity != null && imageView != null) {
            imageView.setImageResource(R.drawable.banner);
        }
    }
}
