package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import com.galvanix.accesscontrol.R;

/**
 * A support ticket (a link named "View Ticket"), opened in a browser.
 */
public class SupportAttachment implements IAttachment {

    private final String mName;
    private final String mUrl;

    public SupportAttachment(String name, String url) {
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
        return R.color.attachment_support;
    }
}
