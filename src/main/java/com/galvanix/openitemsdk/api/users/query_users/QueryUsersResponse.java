/*
 * Declares an empty class with no fields or methods.
 */
package com.galvanix.openitemsdk.api.users.query_users;

public class QueryUsersResponse {

}
