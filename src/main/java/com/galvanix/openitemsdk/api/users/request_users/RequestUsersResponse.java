/*
 * Holds the outcome of a users request: either the list the server returned, or the Throwable that
 * ended the request.
 */
package com.galvanix.openitemsdk.api.users.request_users;

import com.galvanix.openitemsdk.helpers.communication.UserContract;

import java.util.List;

/**
 * The users the server answered, or why there are none.
 */
public class RequestUsersResponse {

    /**
     * Each constructor sets only one field and leaves the other null, so a null exception means
     * the users constructor was used.
     */
    private List<UserContract> mUsers;
    private Throwable mException;

    public RequestUsersResponse(List<UserContract> users) {
        mUsers = users;
    }

    public RequestUsersResponse(Throwable exception) {
        mException = exception;
    }

    public List<UserContract> getUsers() {
        return mUsers;
    }

    public Throwable getException() {
        return mException;
    }
}
