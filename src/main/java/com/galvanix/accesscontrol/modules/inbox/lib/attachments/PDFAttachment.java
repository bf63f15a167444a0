package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import com.galvanix.accesscontrol.R;

/**
 * A PDF document, downloaded and opened on the device.
 */
public class PDFAttachment implements IAttachment {

    private final String mName;
    private final String mUrl;

    public PDFAttachment(String name, String url) {
        mName = name;
        mUrl = url;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_inbox_attachment;
    }

    @Override
    public int getIconColor() {
        return R.color.attachment_pdf;
    }
}
