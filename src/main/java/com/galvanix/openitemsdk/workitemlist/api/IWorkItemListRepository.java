/*
 * Declares a repository contract that asynchronously yields a work item template requester, given
 * a forceRefresh flag.
 */
package com.galvanix.openitemsdk.workitemlist.api;

import com.galvanix.openitemsdk.workitemlist.api.request_workitem_templates.IRequestWorkItemTemplates;

import io.reactivex.rxjava3.core.Single;

public interface IWorkItemListRepository {
    Single<IRequestWorkItemTemplates> getWorkItemTemplates(boolean forceRefresh);
}
