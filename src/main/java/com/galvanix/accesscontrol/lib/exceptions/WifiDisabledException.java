package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The device's Wi-Fi is off.
 */
public class WifiDisabledException extends Exception {

}
