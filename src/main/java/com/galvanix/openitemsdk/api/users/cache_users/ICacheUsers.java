/*
 * Declares one operation: caching a list of users, reported through a Completable that signals
 * completion or error.
 */
package com.galvanix.openitemsdk.api.users.cache_users;

import com.galvanix.openitemsdk.helpers.communication.UserContract;

import io.reactivex.rxjava3.core.Completable;

import java.util.List;

public interface ICacheUsers {


    public Completable usersCache(List<UserContract> users);


}
