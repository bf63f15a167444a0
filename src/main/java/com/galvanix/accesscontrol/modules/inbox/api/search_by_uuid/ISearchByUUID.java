package com.galvanix.accesscontrol.modules.inbox.api.search_by_uuid;

/**
 * A part that InboxRepository may be built from; that constructor keeps none of its parts.
 */
public interface ISearchByUUID {
}
