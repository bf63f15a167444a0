/*
 * Kinds of item TypeParser can report; Unknown means no parser claimed it.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.types;

public enum  FileType {
    PDF,
    JPEG,
    PNG,
    LINK,
    Unknown
}
