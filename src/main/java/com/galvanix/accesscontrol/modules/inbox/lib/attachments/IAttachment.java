package com.galvanix.accesscontrol.modules.inbox.lib.attachments;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * A file or link that comes with a message, shown as a button with its type's icon and colour.
 */
public interface IAttachment {

    String getName();

    String getUrl();

    @DrawableRes
    int getIcon();

    @ColorRes
    int getIconColor();

    interface OnAttachmentClick {
        void onClick(IAttachment attachment);
    }
}
