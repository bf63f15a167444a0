package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import com.galvanix.accesscontrol.config.AppData;

/**
 * Whether Bluetooth remotes may trigger by themselves now: auto trigger is switched off while a
 * remote waits for the user (or after a failure the user must see), and waits out AppData's
 * cooldown after each remote that opened. The trigger that a tap starts switches it on again when it
 * completes, whatever its outcome; a failure that the user must see switches it off after that.
 */
public class AutoTriggerState {

    private static boolean sEnabled = true;

    /** Enables auto trigger again and ends the cooldown. */
    public static void reset() {
        sEnabled = true;
        AppData.getInstance().resetRemoteAutoTriggerCooldown();
    }

    public static void disableAutoTrigger() {
        sEnabled = false;
    }

    /** Ends the disable that a tap set, once its trigger completed. */
    public static void onTriggerComplete() {
        sEnabled = true;
    }

    public static boolean isAutoTriggerEnabled() {
        return sEnabled;
    }

    public static boolean isOnCooldown() {
        return AppData.getInstance().isOnAutoTriggerCooldown();
    }
}
