/*
 * Contract for work item templates: one call yields parsed templates, the other the raw server
 * reply.
 */
package com.galvanix.openitemsdk.workitemlist.api.request_workitem_templates;

import io.reactivex.rxjava3.core.Single;

public interface IRequestWorkItemTemplates {
    Single<WorkItemTemplatesResult> getWorkItemTemplates(boolean forceOnline);
    Single<RequestWorkItemTemplatesResult> requestWorkItemTemplates();

}
