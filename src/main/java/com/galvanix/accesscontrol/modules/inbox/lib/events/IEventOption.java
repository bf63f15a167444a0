package com.galvanix.accesscontrol.modules.inbox.lib.events;

import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

/**
 * A way to keep a date found in a message. The arguments hold the date ("EXTRA_EVENT_DATE",
 * yyyy-MM-dd HH:mm) and the message's text ("EXTRA_EVENT_MESSAGE").
 */
public interface IEventOption {

    CharSequence getLabel();

    @DrawableRes
    int getIcon();

    /** Runs the option from host; null on success, else what went wrong. */
    Throwable onAction(Fragment host, Bundle args);
}
