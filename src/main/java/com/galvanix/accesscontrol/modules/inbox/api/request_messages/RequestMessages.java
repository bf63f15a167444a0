/*
 * Requests a page of inbox messages from the server and parses them into a list. Paging, the
 * message-type filter, the hide-received flag and an optional last-modified timestamp are sent as
 * POST form parameters to the Contacts/Messages endpoint, with a timeout on the response. The
 * result passes the usual checks in order: null result, transport error, success code, then the
 * JSON array. Each array element that fails to parse is reported to Crashlytics, logged and
 * skipped, so one bad entry does not fail the whole page.
 */
package com.galvanix.accesscontrol.modules.inbox.api.request_messages;

import android.net.Uri;
import android.util.Log;

import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.rxjava3.core.Single;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RequestMessages implements IRequestMessages {

    private static final String TAG = "RequestMessages";
    private int mTimeout;
    private Uri mUri;

    /**
     * Sent as the hideReceived parameter. Nothing in this class assigns it after initialisation,
     * so it goes out as "false".
     */
    private boolean hideReceivedOverride = false;

    public RequestMessages(int timeout) {
        mTimeout = timeout;
        // The endpoint is resolved once per instance through APIHelper and reused for every page
        // request.
        mUri = Uri.parse(APIHelper.getBaseUrlWithPathString("Contacts/Messages"));
    }

    public RequestMessages() {
        // Default of 30000 ms, twice the single-message default.
        this(30000);
    }

    @Override
    public Single<RequestMessagesResult> request(int start, int limit, String messageTypes, Date lastModifiedDate) {
        Map<String, String> params = new HashMap<>();

        // Numbers become strings by concatenation, e.g. start 20 and limit 10 are sent as "20" and
        // "10".
        params.put("start", "" + start);
        params.put("limit", "" + limit);

        /* FIXME: Hide Received Hard Flag */
        params.put("hideReceived", hideReceivedOverride ? "true" : "false");
        /* FIXME: Hide Received Hard Flag */

        params.put("MessageTypes", messageTypes);

        // The date is optional. When it is null, no LastModifiedDate key is sent at all.
        if (lastModifiedDate != null) {
            // Created per call and formats in the device's default time zone. The pattern carries
            // no zone offset and no milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            params.put("LastModifiedDate", sdf.format(lastModifiedDate));
        }

        InboxModule.debug(TAG, "(requestMessages) Url: " + mUri.toString() + " Params: " + params);

        return HttpClientHelper.Post(mUri.toString(), params)
                .timeout(mTimeout, TimeUnit.MILLISECONDS)
                .flatMap(result -> Single.create(emitter -> {
            if (result != null) {
                if (result.Error == null) {
                    // Accepts the same pair of success codes, 0 and 200, as the single-message
                    // request.
                    if (result.getReturnCode() == 0 || result.getReturnCode() == 200) {
                        // A success code without a JSON array is still reported as a
                        // ServerMessageException, carrying that success code and the server
                        // message.
                        if (result.JSONArrayResult != null) {
                            List<InboxMessage> list = new ArrayList<>();

                            InboxModule.debug(TAG, "(onRequestMessages) Parse Messages: " + result.JSONArrayResult.length());

                            for (int i = 0; i < result.JSONArrayResult.length(); i++) {
                                try {
                                    // The cast fails for any element that is not a JSON object,
                                    // and the catch drops it. For example, an array of 5 with one
                                    // bad element yields a list of 4.
                                    list.add(new InboxMessage((JSONObject) result.JSONArrayResult.get(i)));
                                } catch (Exception e) {
                                    Crashlytics.getInstance().recordException(e);
                                    Log.e(TAG, e.toString());
                                }
                            }

                            emitter.onSuccess(new RequestMessagesResult(list));
                        } else {
                            InboxModule.debug(TAG, "(onRequestMessages) Server Exception: " + result.getReturnCode() + " Message: " + result.getMessage());

                            emitter.onError(new ServerMessageException(result.getReturnCode(), result.getMessage()));
                        }
                    } else {
                        InboxModule.debug(TAG, "(onRequestMessages) Server Exception: " + result.getReturnCode() + " Message: " + result.getMessage());

                        emitter.onError(new ServerMessageException(result.getReturnCode(), result.getMessage()));
                    }
                } else {
                    InboxModule.debug(TAG, "(onRequestMessages) Exception: " + result.Error);

                    emitter.onError(result.Error);
                }
            } else {
                // The only failure branch that logs nothing before signalling the error.
                emitter.onError(new Exception("NullServerResponseException"));
            }
        }));
    }
}
