package com.garbezo.openitemcore.lib.exceptions;

/**
 * The app lacks the location permission that scanning for Bluetooth devices needs.
 */
public class PermissionLocationException extends Exception {
}
