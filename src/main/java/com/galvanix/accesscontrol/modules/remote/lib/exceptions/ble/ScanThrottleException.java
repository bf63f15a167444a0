package com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble;

import java.util.Date;

/**
 * Android refused a scan because the app started too many in a short time. It is RxAndroidBle's
 * throttle error, so its reason and the suggested retry date read as that one's do.
 */
public class ScanThrottleException extends com.polidea.rxandroidble2.exceptions.BleScanException {

    public ScanThrottleException(Date retryDateSuggestion) {
        super(UNDOCUMENTED_SCAN_THROTTLE, retryDateSuggestion);
    }
}
