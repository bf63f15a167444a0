package com.galvanix.accesscontrol.lib.permissions.exceptions;

/**
 * The app lacks the location permission.
 */
public class LocationPermissionException extends Exception {

}
