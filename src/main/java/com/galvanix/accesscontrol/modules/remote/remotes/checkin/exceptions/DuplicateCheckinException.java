package com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions;

/**
 * The visitor had already checked in; the message is the server's.
 */
public class DuplicateCheckinException extends CheckinException {

    public DuplicateCheckinException(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return 201;
    }

    @Override
    public String getType() {
        return "DuplicateCheckinException";
    }
}
