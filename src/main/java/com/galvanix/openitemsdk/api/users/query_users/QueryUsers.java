/*
 * Declares a class whose only member is an empty public constructor.
 */
package com.galvanix.openitemsdk.api.users.query_users;

public class QueryUsers {

    public QueryUsers(){
    }

}
