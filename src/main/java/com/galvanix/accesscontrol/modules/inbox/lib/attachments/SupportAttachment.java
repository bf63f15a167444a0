package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import com.galvanix.accesscontrol.R;

/**
 * A support ticket (a link named "View Ticket"), opened in a browser.
 */
public class SupportAttachment extends Attachment {

    public SupportAttachment(String name, String url) {
        super(name, url, R.color.attachment_support);
    }
}
