package com.galvanix.accesscontrol.lib.permissions.exceptions;

/**
 * The app lacks the Bluetooth permissions.
 */
public class BluetoothPermissionException extends Exception {

}
