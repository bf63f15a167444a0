package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import com.galvanix.accesscontrol.R;

/**
 * A PDF document, downloaded and opened on the device.
 */
public class PDFAttachment extends Attachment {

    public PDFAttachment(String name, String url) {
        super(name, url, R.color.attachment_pdf);
    }
}
