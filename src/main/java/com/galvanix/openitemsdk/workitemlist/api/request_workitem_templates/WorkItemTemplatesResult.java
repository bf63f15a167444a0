/*
 * Holds parsed templates, an error, or both. The two-argument constructor pairs a fallback list
 * with the exception that caused the fallback, so a non-null exception does not imply the list is
 * null; callers check both.
 */
package com.galvanix.openitemsdk.workitemlist.api.request_workitem_templates;

import com.galvanix.openitemsdk.workitemlist.WorkItemListItem;

import java.util.ArrayList;

public class WorkItemTemplatesResult {
    private Throwable mException;
    private ArrayList<WorkItemListItem> mTemplates;

    public WorkItemTemplatesResult(Throwable ex) {
        mException = ex;
    }

    public WorkItemTemplatesResult(ArrayList<WorkItemListItem> templates) {
        mTemplates = templates;
    }
    public WorkItemTemplatesResult(ArrayList<WorkItemListItem> templates, Exception ex) {
        mTemplates = templates;
        mException = ex;
    }

    public Throwable getException() {
        return mException;
    }

    public ArrayList<WorkItemListItem> getTemplates() {
        return mTemplates;
    }
}
