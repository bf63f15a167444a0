package com.galvanix.accesscontrol.lib.bluetooth.exceptions;

/**
 * The device's Bluetooth is off.
 */
public class BluetoothDisableException extends Exception {

}
