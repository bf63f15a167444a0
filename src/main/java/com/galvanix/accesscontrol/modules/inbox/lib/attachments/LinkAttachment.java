package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import com.galvanix.accesscontrol.R;

/**
 * A web link, opened in a browser.
 */
public class LinkAttachment extends Attachment {

    public LinkAttachment(String name, String url) {
        super(name, url, R.color.attachment_link);
    }
}
