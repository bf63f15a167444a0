/*
 * Package-private base class that stores the name, the URL and a colour resource chosen by each
 * subclass; it returns one shared attachment drawable as the icon unless a subclass overrides
 * getIcon.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import com.galvanix.accesscontrol.R;

/**
 * An attachment's name and address, shown with the attachment icon in its type's colour.
 */
abstract class Attachment implements IAttachment {

    private final String mName;
    private final String mUrl;
    /**
     * A colour resource id, passed in by each subclass's constructor.
     */
    private final int mIconColor;

    Attachment(String name, String url, int iconColor) {
        mName = name;
        mUrl = url;
        mIconColor = iconColor;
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
        return mIconColor;
    }
}
