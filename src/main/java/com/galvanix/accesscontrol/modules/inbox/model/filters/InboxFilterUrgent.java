/*
 * Defines the Urgent inbox filter. Its match list has six tags, starting with its own TAG.
 * getInstance builds a new filter of the same kind with an unread count.
 */
package com.galvanix.accesscontrol.modules.inbox.model.filters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InboxFilterUrgent extends InboxFilter {

    public static final String TAG = "Urgent";
    public InboxFilterUrgent() {
        super(TAG);
    }

    @Override
    public List<String> getFilters() {
        // Each call returns a new ArrayList, so a caller can change the result without affecting
        // later calls.
        return new ArrayList<>(Arrays.asList(
                InboxFilterUrgent.TAG,
                "Emergency",
                "Panic",
                "Support",
                "Panic Medical",

                "Undesired"));
    }

    @Override
    public boolean register() {
        return false;
    }

    @Override
    public IInboxFilter getInstance(long unread) {
        return new InboxFilterUrgent()
                .setUnread(unread);
    }

}
