/*
 * Every public overload ends in show(), which builds, tints, displays and returns the snackbar in
 * one call. It returns null when the view is null, so callers must check the result before using
 * it. The action overload adds its button after the snackbar is already showing.
 */
package com.garbezo.openitemcore.lib.utils;

import android.graphics.Color;
import android.view.View;

import com.garbezo.openitemcore.lib.utils.actions.Action;
import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbars in three kinds, each with its own colour: exception (red), warning (amber) and success
 * (green). The duration is one of Snackbar's LENGTH_ values; LENGTH_LONG when none is given.
 */
public class SnackbarHelper {

    /**
     * Background tints, parsed once as ARGB ints when the class loads; the text is always white on
     * top of them.
     */
    private static final int COLOR_EXCEPTION = Color.parseColor("#C62828");
    private static final int COLOR_WARNING = Color.parseColor("#EF6C00");
    private static final int COLOR_SUCCESS = Color.parseColor("#2E7D32");

    public static Snackbar showExceptionSnackbar(View view, String message) {
        return showExceptionSnackbar(view, message, Snackbar.LENGTH_LONG);
    }

    public static Snackbar showExceptionSnackbar(View view, String message, int duration) {
        return show(view, message, duration, COLOR_EXCEPTION);
    }

    public static Snackbar showWarningSnackbar(View view, String message) {
        return showWarningSnackbar(view, message, Snackbar.LENGTH_LONG);
    }

    public static Snackbar showWarningSnackbar(View view, String message, int duration) {
        return show(view, message, duration, COLOR_WARNING);
    }

    /** A warning with an action button. */
    public static Snackbar showWarningSnackbar(View view, String message, int duration, Action action) {
        Snackbar snackbar = showWarningSnackbar(view, message, duration);
        // A null view gives no snackbar, and a null action just leaves a plain warning without a
        // button.
        if (snackbar != null && action != null) {
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.setAction(action.getLabel(), action.getListener());
        }
        return snackbar;
    }

    public static Snackbar showSuccessSnackbar(View view, String message) {
        return showSuccessSnackbar(view, message, Snackbar.LENGTH_LONG);
    }

    public static Snackbar showSuccessSnackbar(View view, String message, int duration) {
        return show(view, message, duration, COLOR_SUCCESS);
    }

    private static Snackbar show(View view, String message, int duration, int color) {
        if (view == null) {
            return null;
        }
        // A null message becomes an empty string instead of being passed to Snackbar.make.
        Snackbar snackbar = Snackbar.make(view, message == null ? "" : message, duration);
        snackbar.setBackgroundTint(color);
        snackbar.setTextColor(Color.WHITE);
        snackbar.show();
        return snackbar;
    }
}
