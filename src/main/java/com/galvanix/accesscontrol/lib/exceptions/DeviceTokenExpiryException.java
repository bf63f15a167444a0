package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server has not verified the device token recently enough (AuthManager.hasDeviceTokenExpired).
 */
public class DeviceTokenExpiryException extends Exception {

    public DeviceTokenExpiryException() {
        super("The device token has expired.");
    }
}
