/*
 * Implements the case repository interface, which declares no methods, with no members.
 */
package com.galvanix.openitemsdk.api.cases;

public class CaseRepository implements ICaseRepository {



}
