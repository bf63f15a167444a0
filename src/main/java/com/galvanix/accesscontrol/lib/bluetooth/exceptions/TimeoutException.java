package com.galvanix.accesscontrol.lib.bluetooth.exceptions;

/**
 * A Bluetooth operation took too long.
 */
public class TimeoutException extends Exception {

}
