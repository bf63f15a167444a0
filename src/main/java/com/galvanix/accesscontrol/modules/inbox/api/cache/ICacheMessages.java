package com.galvanix.accesscontrol.modules.inbox.api.cache;

/**
 * A part that InboxRepository may be built from; that constructor keeps none of its parts.
 */
public interface ICacheMessages {
}
