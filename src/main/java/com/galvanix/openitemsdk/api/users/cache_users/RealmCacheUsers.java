/*
 * Declares an empty class that implements no interface and holds nothing.
 */
package com.galvanix.openitemsdk.api.users.cache_users;

public class RealmCacheUsers {

}
