/*
 * Recognises a denial reply, "Access Denied" or "Deny Access" in any letter case, and always
 * reports it back as "Access Denied"; null or empty text never matches.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.responses;

import com.galvanix.openitemsdk.helpers.StringHelper;

public class AccessDeniedResponse implements IMessageResponse {

    public static final String c_DenyAccess = "Deny Access";
    public static final String c_AccessDenied = "Access Denied";

    @Override
    public boolean parse(String value) {
        if (StringHelper.isNullOrEmpty(value)) return false;

        return (
                c_AccessDenied.equalsIgnoreCase(value) ||
                c_DenyAccess.equalsIgnoreCase(value)
        );
    }

    @Override
    public int getColor() {
        // Zero, where the granted response returns a colour resource id.
        return 0;
    }

    @Override
    public String getResponse() {
        return c_AccessDenied;
    }
}
