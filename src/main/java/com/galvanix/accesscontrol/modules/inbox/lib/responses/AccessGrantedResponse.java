/*
 * Recognises an approval reply, "Grant Access" or "Access Granted" in any letter case, and always
 * reports it back as "Access Granted"; null or empty text never matches.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.responses;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.StringHelper;

public class AccessGrantedResponse implements IMessageResponse {

    public static final String c_GrantAccess = "Grant Access";
    public static final String c_AccessGranted = "Access Granted";

    @Override
    public boolean parse(String value) {
        if (StringHelper.isNullOrEmpty(value)) return false;

        return (
                c_GrantAccess.equalsIgnoreCase(value) ||
                c_AccessGranted.equalsIgnoreCase(value)
        );
    }

    @Override
    public int getColor() {
        // A colour resource id, not a packed colour value.
        return R.color.message_response_success;
    }

    @Override
    public String getResponse() {
        return c_AccessGranted;
    }
}
