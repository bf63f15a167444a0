package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The device's location services are off.
 */
public class LocationServicesDisabledException extends Exception {

}
