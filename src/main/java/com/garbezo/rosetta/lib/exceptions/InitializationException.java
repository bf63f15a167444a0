package com.garbezo.rosetta.lib.exceptions;

/**
 * Thrown when Rosetta or its licence manager is used before init.
 */
public class InitializationException extends Exception {

    public InitializationException() {
        super("Rosetta is not initialised");
    }
}
