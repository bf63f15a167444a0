package com.garbezo.rosetta.lib.exceptions;

/**
 * No configuration key was stored by init.
 */
public class InvalidConfigurationKeyException extends Exception {

    public InvalidConfigurationKeyException() {
        super("No configuration key is set");
    }
}
