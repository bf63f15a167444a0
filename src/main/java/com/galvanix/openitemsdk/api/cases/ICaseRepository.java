/*
 * Declares an empty interface for case repositories, with no methods.
 */
package com.galvanix.openitemsdk.api.cases;

public interface ICaseRepository {
}
