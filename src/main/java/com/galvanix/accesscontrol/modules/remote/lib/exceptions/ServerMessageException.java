package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * The server refused a remote's request: its return code and its message.
 */
public class ServerMessageException extends com.galvanix.accesscontrol.lib.exceptions.ServerMessageException {

    public ServerMessageException(int code, String message) {
        super(code, message);
    }
}
