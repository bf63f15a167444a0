/*
 * Builds two fixed inbox messages dated relative to the current time on every call, so repeated
 * calls give the same content but later timestamps.
 */
package com.galvanix.accesscontrol.modules.inbox.api.tests.sources;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages RealmMockInboxRepository starts its store with, as if kept from an earlier load.
 */
public class MockLocalSource {

    public static List<InboxMessage> get() {
        // Creation dates are offsets back from now: 26 hours is 93,600,000 ms and 48 hours is
        // 172,800,000 ms.
        long now = System.currentTimeMillis();
        List<InboxMessage> messages = new ArrayList<>();
        // Only this entry calls setRead(true); the newsletter leaves the builder's read state
        // untouched.
        messages.add(new InboxMessage.Builder("mock-local-entry").setMessageType("Enter").setCategory(InboxMessage.TAG_COURTESY)
                .setSubject("Visitor Entry").setBody("Your visitor entered at the main gate.").setRead(true)
                .setCreationDate(new Date(now - 26 * 3600000L)).build());
        messages.add(new InboxMessage.Builder("mock-local-newsletter").setMessageType("Newsletters").setCategory(InboxMessage.TAG_GENERAL)
                .setSubject("Estate newsletter").setBody("The pool closes for maintenance on Monday.")
                .setCreationDate(new Date(now - 48 * 3600000L)).build());
        return messages;
    }
}
