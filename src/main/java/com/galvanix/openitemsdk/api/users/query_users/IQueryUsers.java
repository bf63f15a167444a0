/*
 * Declares an empty interface for querying users, with no methods.
 */
package com.galvanix.openitemsdk.api.users.query_users;

public interface IQueryUsers {

}
