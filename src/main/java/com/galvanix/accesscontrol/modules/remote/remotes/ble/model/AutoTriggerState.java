package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import com.galvanix.accesscontrol.config.AppData;

/**
 * Whether Bluetooth remotes may trigger by themselves now: auto trigger is switched off while a
 * remote waits for the user (or after a failure the user must see), and waits out AppData's
 * cooldown after each remote that opened. A remote that opened after auto trigger was switched off
 * switches it on again when its cooldown ends; otherwise only reset() does.
 */
public class AutoTriggerState {

    private static boolean sEnabled = true;
    private static long sDisabledAt;

    /** Enables auto trigger again and ends the cooldown. */
    public static void reset() {
        sEnabled = true;
        AppData.getInstance().resetRemoteAutoTriggerCooldown();
    }

    public static void disableAutoTrigger() {
        sEnabled = false;
        sDisabledAt = System.currentTimeMillis();
    }

    public static boolean isAutoTriggerEnabled() {
        if (!sEnabled && AppData.getInstance().getRemoteAutoTriggerCooldownStart() >= sDisabledAt && !isOnCooldown()) {
            sEnabled = true;
        }
        return sEnabled;
    }

    public static boolean isOnCooldown() {
        return AppData.getInstance().isOnAutoTriggerCooldown();
    }
}
