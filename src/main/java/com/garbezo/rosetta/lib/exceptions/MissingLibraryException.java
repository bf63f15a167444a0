package com.garbezo.rosetta.lib.exceptions;

/**
 * The native librosetta library could not be loaded.
 */
public class MissingLibraryException extends Exception {

    public MissingLibraryException() {
        super("The native librosetta library could not be loaded");
    }
}
