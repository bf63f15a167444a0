package com.galvanix.accesscontrol.modules.inbox.lib.responses;

import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * Finds the known response of a value: a single wording ("Access Granted") or a message's
 * comma-separated response options ("Grant Access,Deny Access"), whose first known wording counts.
 * Null when none is known.
 */
public class MessageResponseFactory {

    public static IMessageResponse getMessageResponse(String value) {
        if (StringHelper.isNullOrEmpty(value)) {
            return null;
        }
        for (String option : value.split(",")) {
            for (IMessageResponse response : new IMessageResponse[]{new AccessGrantedResponse(), new AccessDeniedResponse()}) {
                if (response.parse(option.trim())) {
                    return response;
                }
            }
        }
        return null;
    }
}
