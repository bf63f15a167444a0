package com.galvanix.openitemsdk.api.users.request_users;

import io.reactivex.rxjava3.core.Observable;

/**
 * Fetches the users of the estate from the server.
 */
public interface IRequestUsers {

    Observable<RequestUsersResponse> getUsers();
}
