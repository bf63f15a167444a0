package com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * The server refused a visitor check-in; the message is the server's.
 */
public class CheckinException extends RemoteException {

    public CheckinException(String message) {
        super(500, message);
    }

    @Override
    public String getType() {
        return "CheckinException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
