package com.galvanix.accesscontrol.modules.inbox.lib.responses;

import androidx.annotation.ColorRes;

/**
 * A response that a message may ask for, and its wordings.
 */
public interface IMessageResponse {

    /** Whether value is one of this response's wordings. */
    boolean parse(String value);

    /** The colour the response is shown in; 0 for none. */
    @ColorRes
    int getColor();

    /** The wording that is sent and shown. */
    String getResponse();
}
