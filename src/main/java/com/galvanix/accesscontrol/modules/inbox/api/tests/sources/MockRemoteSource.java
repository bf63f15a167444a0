/*
 * Builds two fixed messages dated one and two hours before the call, which makes them newer than
 * both local mock entries at 26 and 48 hours.
 */
package com.galvanix.accesscontrol.modules.inbox.api.tests.sources;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages RealmMockInboxRepository merges in on each load, as if new from the server.
 */
public class MockRemoteSource {

    public static List<InboxMessage> get() {
        long now = System.currentTimeMillis();
        List<InboxMessage> messages = new ArrayList<>();
        // Neither message calls setRead, so both keep whatever read state the builder starts with.
        messages.add(new InboxMessage.Builder("mock-remote-exit").setMessageType("Exit").setCategory(InboxMessage.TAG_COURTESY)
                .setSubject("Visitor Exit").setBody("Your visitor left through the main gate.")
                .setCreationDate(new Date(now - 3600000L)).build());
        // 2 * 3600000L is 7,200,000 ms, or two hours; the L suffix keeps the product in long
        // arithmetic.
        messages.add(new InboxMessage.Builder("mock-remote-promotion").setMessageType("Promotions").setCategory(InboxMessage.TAG_PROMOTIONS)
                .setSubject("Deli special").setBody("Two coffees for the price of one this week.")
                .setCreationDate(new Date(now - 2 * 3600000L)).build());
        return messages;
    }
}
