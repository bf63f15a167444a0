package com.garbezo.openitemcore.lib.coms.bluetooth.exceptions;

/**
 * The app lacks the Nearby devices permissions (BLUETOOTH_SCAN, BLUETOOTH_CONNECT) that scanning
 * and connecting need from Android 12.
 */
public class BluetoothScanPermissionException extends Exception {
}
