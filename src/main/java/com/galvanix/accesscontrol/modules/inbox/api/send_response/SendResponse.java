/*
 * The endpoint is built once per instance from AppData's base URL. Each respond call puts its two
 * parameters in a fresh map, posts them, applies the timeout, and then checks the result in order:
 * a null result, a transport error, then a non-200 code.
 */
package com.galvanix.accesscontrol.modules.inbox.api.send_response;

import android.net.Uri;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.NullResultException;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.rxjava3.core.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Sends the response chosen for a message: a POST of ContactMessageGuid and
 * ResponseOptionSelected. Only a 200 counts as success; anything else fails the Single.
 */
public class SendResponse {
    private static final String TAG = "SendResponse";

    private final int mTimeout;
    private final Uri mUrl;

    public SendResponse(int timeout) {
        mTimeout = timeout;
        // The URL is built at construction, so later base URL changes in AppData do not reach this
        // instance.
        mUrl = Uri.parse(AppData.getInstance().getBaseUrl())
                .buildUpon()
                .appendEncodedPath("Contacts/MessageResponse/")
                .build();
    }

    public SendResponse() {
        // The default timeout is 15000 ms, longer than SendReadReceipt's 10000 ms.
        this(15000);
    }

    public Single<SendResponseResult> respond(String messageGUID, String response) {
        // Neither argument is checked here before it goes into the map.
        Map<String, String> params = new HashMap<>();
        params.put("ContactMessageGuid", messageGUID);
        params.put("ResponseOptionSelected", response);
        InboxModule.debug(TAG, "(respond) Url: " + mUrl + " Params: " + params);

        // A result that arrives after mTimeout milliseconds fails the Single with a
        // TimeoutException.
        return HttpClientHelper.Post(mUrl.toString(), params)
                .timeout(mTimeout, TimeUnit.MILLISECONDS)
                .flatMap(result -> {
                    if (result == null) {
                        return Single.error(new NullResultException());
                    } else if (result.Error != null) {
                        return Single.error(result.Error);
                    } else if (result.getReturnCode() != 200) {
                        return Single.error(new ServerMessageException(result.getReturnCode(), result.getMessage()));
                    }
                    // On success, the result carries the response string that was sent, not
                    // anything read from the server's reply.
                    return Single.just(new SendResponseResult(response));
                });
    }
}
