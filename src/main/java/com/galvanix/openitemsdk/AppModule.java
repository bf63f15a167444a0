/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.galvanix.openitemsdk;

public interface AppModule {
}
