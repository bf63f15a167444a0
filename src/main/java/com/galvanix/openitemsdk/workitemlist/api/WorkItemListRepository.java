/*
 * An empty class that declares no members and implements no interface.
 */
package com.galvanix.openitemsdk.workitemlist.api;

public class WorkItemListRepository {
}
