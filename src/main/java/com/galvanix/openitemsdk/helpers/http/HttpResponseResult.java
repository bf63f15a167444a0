package com.galvanix.openitemsdk.helpers.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server answer. A body that is a JSON object is in JSONObjectResult, an array in JSONArrayResult.
 * A failed request carries its Error; its body, when the server sent one, is still parsed, and
 * JSONObjectResult is then never null.
 */
public class HttpResponseResult {

    public Throwable Error;
    public JSONObject JSONObjectResult;
    public JSONArray JSONArrayResult;
    public int StatusCode;

    /** The body's ReturnCode, else the HTTP status code (0 when no answer came). */
    public int getReturnCode() {
        if (JSONObjectResult != null && JSONObjectResult.has("ReturnCode")) {
            return JSONObjectResult.optInt("ReturnCode", StatusCode);
        }
        return StatusCode;
    }

    /** The body's Message, else the error's text, else "". */
    public String getMessage() {
        if (JSONObjectResult != null && !JSONObjectResult.isNull("Message")) {
            String message = JSONObjectResult.optString("Message", "");
            if (!message.isEmpty()) {
                return message;
            }
        }
        return Error != null && Error.getMessage() != null ? Error.getMessage() : "";
    }

    @Override
    public String toString() {
        return "HttpResponseResult{code=" + getReturnCode() + ", error=" + Error
                + ", object=" + JSONObjectResult + ", array=" + JSONArrayResult + "}";
    }
}
