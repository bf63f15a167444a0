/*
 * Fetches one inbox message from the server by its GUID and returns it as a Single. The GUID is
 * appended as a path segment to the Contacts/Message/ base URI, then posted with an empty
 * parameter map under a timeout. The response is checked in this order: a null result, a transport
 * error, a return code other than 200 or 0, and a missing JSON object. Each of these fails the
 * Single. A JSON object with an accepted code yields a RequestMessageResult wrapping the parsed
 * InboxMessage.
 */
package com.galvanix.accesscontrol.modules.inbox.api.request_message;

import android.net.Uri;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.NullResultException;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.rxjava3.core.Single;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class RequestMessage implements IRequestMessage {
    private static final String TAG = "RequestMessage";

    private int mTimeout;
    /**
     * Built from the base URL at construction, so each instance keeps the base URL that was
     * current when it was created.
     */
    private Uri mURI = Uri.parse(AppData.getInstance().getBaseUrl() + "Contacts/Message/").buildUpon().build();

    public RequestMessage(int timeout) {
        mTimeout = timeout;
    }

    public RequestMessage() {
        // Default of 15000 ms, so the whole POST fails with a timeout error after 15 seconds
        // without a result.
        this(15000);
    }

    @Override
    public Single<RequestMessageResult> request(String messageGUID) {
        if (!StringHelper.isNullOrEmpty(messageGUID)) {
            // appendPath encodes the GUID as a single segment, so a GUID containing a slash still
            // adds only one path level.
            Uri uri = mURI.buildUpon()
                    .appendPath(messageGUID)
                    .build();

            String url = uri.toString();
            InboxModule.debug(TAG, "requestMessage", "Url: " + url);

            return HttpClientHelper.Post(url, new HashMap<>())
                    .timeout(mTimeout, TimeUnit.MILLISECONDS)
                    .flatMap(result -> Single.create(emitter -> {
                if (result != null) {
                    if (result.Error == null) {
                        // A return code of 0 is accepted alongside 200.
                        if (result.getReturnCode() == 200 || result.getReturnCode() == 0) {

                            if (result.JSONObjectResult != null) {
                                InboxMessage message = new InboxMessage(result.JSONObjectResult);
                                InboxModule.debug(TAG, "onRequestMessage", "Success: " + message);

                                emitter.onSuccess(new RequestMessageResult(message));
                            } else {
                                InboxModule.debug(TAG, "onRequestMessage", "Exception: Invalid Server Response");

                                emitter.onError(new Exception("Invalid Server Response"));
                            }
                        } else {
                            InboxModule.debug(TAG, "onRequestMessage", "Exception: " + result.getReturnCode() + " Message: " + result.getMessage());

                            emitter.onError(new ServerMessageException(result.getReturnCode(), result.getMessage()));
                        }
                    } else {
                        InboxModule.debug(TAG, "onRequestMessage", "Exception: " + result.Error);

                        emitter.onError(result.Error);
                    }
                } else {
                    InboxModule.debug(TAG, "onRequestMessage", "Exception: No Response from Server");

                    emitter.onError(new NullResultException());
                }
            }));
        }

        // Reached only for a null or empty GUID, because the other branch returns. No request is
        // sent in that case.
        InboxModule.debug(TAG, "requestMessage", "NullOrEmpty MessageGUID");

        return Single.error(new Exception("MessageGUID NullOrEmpty"));
    }
}
