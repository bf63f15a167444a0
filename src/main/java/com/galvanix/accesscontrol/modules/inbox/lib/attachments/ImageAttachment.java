package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import com.galvanix.accesscontrol.R;

/**
 * An image, opened in a viewer.
 */
public class ImageAttachment extends Attachment {

    public ImageAttachment(String name, String url) {
        super(name, url, R.color.attachment_image);
    }
}
