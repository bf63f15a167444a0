/*
 * Holds either the raw JSON reply or the error from a template request; each constructor sets one
 * field and leaves the other null.
 */
package com.galvanix.openitemsdk.workitemlist.api.request_workitem_templates;

import org.json.JSONObject;

public class RequestWorkItemTemplatesResult {
    private Throwable mException;
    private JSONObject mResult;

    public RequestWorkItemTemplatesResult(Throwable ex) {
        mException = ex;
    }

    public RequestWorkItemTemplatesResult(JSONObject result) {
        mResult = result;
    }

    public Throwable getException() {
        return mException;
    }

    public JSONObject getResult() {
        return mResult;
    }

}
