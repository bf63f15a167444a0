/*
 * Robolectric tests of OpenItemActionDialog and its builders: button labels and callbacks, the
 * dismiss button, a self-closing countdown on the primary action, and restoring a dialog across
 * background and recreate. Every callback records into `clicks`, so each test's assertions read
 * the order of button presses. Show and dismiss go through fragment transactions queued on the
 * main looper, so idle or idleFor must run before each check. countdown builds the three-second
 * alert whose primary action fires by itself with a null view.
 */
package com.galvanix.openitemsdk.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.openitemsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenItemActionDialogTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh resumed activity
     * and an empty `clicks`.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    private static void idle() {
        // Runs every task already queued on the paused main looper without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(OpenItemActionDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static boolean visible(OpenItemActionDialog dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** As the Remotes tab builds its error alert. */
    private OpenItemActionDialog countdown(FragmentActivity host) {
        // The primary callback receives a null view when the countdown fires it and the pressed
        // view on a tap, which is how `clicks` tells "auto" from "tap".
        return new OpenItemAlertDialog.Builder(host)
                .setMessage("Remote failed")
                .setCloseAfterSeconds(3)
                .setPrimaryAction(new OpenItemActionButton("OK", (fragment, view) -> {
                    clicks.add(view == null ? "auto" : "tap");
                    fragment.dismiss();
                }))
                .create();
    }

    private OpenItemActionDialog show(OpenItemActionDialog.Builder builder) {
        OpenItemActionDialog dialog = builder.create();
        dialog.show();
        idle();
        // getDialog is the platform dialog behind the fragment. It must be showing once the queued
        // transaction has run.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void buttonsCallBackAndTheActionDismisses() {
        OpenItemActionDialog dialog = show(new OpenItemActionDialog.Builder(activity)
                .setTitle("Gate")
                .setMessage("Open the gate?")
                .setPrimaryAction(new OpenItemActionButton("Open", (fragment, view) -> {
                    clicks.add("open");
                    fragment.dismiss();
                }))
                .setSecondaryAction(new OpenItemActionButton("Later", (fragment, view) -> clicks.add("later"))));

        assertEquals("Gate", text(dialog, R.id.tvActionDialogTitle));
        assertEquals("Open the gate?", text(dialog, R.id.tvActionDialogMessage));
        assertEquals("Open", text(dialog, R.id.btnActionDialogPrimaryAction));
        assertEquals("Later", text(dialog, R.id.btnActionDialogSecondaryAction));
        // The tertiary action is never set here, so its button stays hidden, as does frameLayout.
        // The cancel button shows by default.
        assertFalse(visible(dialog, R.id.btnActionDialogTertiaryAction));
        assertFalse(visible(dialog, R.id.frameLayout));
        assertTrue(visible(dialog, R.id.btnActionDialogCancel));

        dialog.getView().findViewById(R.id.btnActionDialogSecondaryAction).performClick();
        idle();
        // The secondary callback does not dismiss, so the dialog stays added after it runs.
        assertTrue(dialog.isAdded());

        dialog.getView().findViewById(R.id.btnActionDialogPrimaryAction).performClick();
        idle();
        // Each callback runs once, in tap order. Only the primary one dismisses the dialog.
        assertEquals(List.of("later", "open"), clicks);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void dismissButtonClosesUnlessItHasAnAction() {
        OpenItemActionDialog plain = show(new OpenItemActionDialog.Builder(activity).setTitle("Info"));
        // A builder with no primary action hides that button, and the cancel button then closes
        // the dialog by itself.
        assertFalse(visible(plain, R.id.btnActionDialogPrimaryAction));
        plain.getView().findViewById(R.id.btnActionDialogCancel).performClick();
        idle();
        assertFalse(plain.isAdded());

        OpenItemActionDialog handled = show(new OpenItemActionDialog.Builder(activity)
                .setDismissAction(new OpenItemActionButton("Close", (fragment, view) -> clicks.add("close"))));
        handled.getView().findViewById(R.id.btnActionDialogCancel).performClick();
        idle();
        assertEquals(List.of("close"), clicks);
        // A dismiss action takes the place of closing: its callback runs and the dialog stays
        // until it is dismissed by hand.
        assertTrue(handled.isAdded());
        // The dialog is dismissed by hand so it is not still added when the next one is shown.
        handled.dismiss();
        idle();

        OpenItemActionDialog hidden = show(new OpenItemActionDialog.Builder(activity).hideDimiss());
        // hideDimiss hides the cancel button altogether.
        assertFalse(visible(hidden, R.id.btnActionDialogCancel));
    }

    @Test
    public void closesItselfAfterTheSecondsGiven() {
        OpenItemActionDialog dialog = countdown(activity);
        dialog.show();
        idle();

        // The primary label shows the seconds left, so one second later it reads "OK (2)", and
        // nothing has fired yet.
        assertEquals("OK (3)", text(dialog, R.id.btnActionDialogPrimaryAction));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("OK (2)", text(dialog, R.id.btnActionDialogPrimaryAction));
        assertTrue(clicks.isEmpty());

        // Four seconds have now passed in total, more than the three given. The action fires once
        // without a tap, and its dismiss removes the fragment tagged "ActionDialog".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("auto"), clicks);
        assertFalse(dialog.isAdded());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ActionDialog"));
    }

    @Test
    public void shownAgainItCountsDownAfresh() {
        OpenItemActionDialog dialog = countdown(activity);
        dialog.show();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.dismiss();
        idle();

        dialog.show();
        idle();
        // After a dismiss at one second, showing again restarts the label at 3 and not at 2.
        assertEquals("OK (3)", text(dialog, R.id.btnActionDialogPrimaryAction));
        // 2.5 seconds is less than a fresh three-second count, so nothing has fired yet. Another
        // second brings the total to 3.5 and fires the action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(clicks.isEmpty());
        assertTrue(dialog.isAdded());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("auto"), clicks);
    }

    @Test
    public void backFromTheBackgroundItStillClosesItselfAndIsNotShownTwice() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        OpenItemActionDialog dialog = countdown(host.get());
        dialog.show();
        idle();
        // Pausing, stopping and restarting the host leaves the dialog fragment in place.
        host.pause().stop();
        host.restart().start().resume();
        idle();

        // show on a dialog that is already shown keeps it showing. Across the four seconds the
        // action fires exactly once, so no second countdown or second copy exists.
        dialog.show();
        idle();
        assertTrue(dialog.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("auto"), clicks);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aDialogOpenWhenTheScreenTurnsIsShownAgain() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        show(new OpenItemActionDialog.Builder(host.get()).setTitle("Gate"));
        // recreate rebuilds the activity. The dialog is found again under its "ActionDialog" tag
        // and is showing in the new activity.
        host.recreate();
        idle();

        OpenItemActionDialog restored = (OpenItemActionDialog) host.get().getSupportFragmentManager().findFragmentByTag("ActionDialog");
        assertTrue(restored.getDialog().isShowing());
        // Cancelling the platform dialog, as a back press does, also removes the fragment.
        restored.getDialog().cancel();
        idle();
        assertFalse(restored.isAdded());
    }
}
