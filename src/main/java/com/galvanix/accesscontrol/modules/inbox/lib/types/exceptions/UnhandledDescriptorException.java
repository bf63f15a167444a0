package com.galvanix.accesscontrol.modules.inbox.lib.types.exceptions;

/**
 * A type parser does not recognise the item.
 */
public class UnhandledDescriptorException extends Exception {

    public UnhandledDescriptorException() {
        super("UnhandledDescriptorException");
    }
}
