/*
 * Sends the server-side delete for one message as a Completable. The endpoint URL is built once
 * from AppData's base URL. Each call appends the GUID as a path segment, posts an empty form, and
 * maps the HttpClientHelper result to completion or to an error, with a timeout on the request.
 */
package com.galvanix.accesscontrol.modules.inbox.api.delete_message;

import android.net.Uri;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.NullResultException;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.rxjava3.core.Completable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Deletes one message on the server: a POST to Contacts/DeleteMessage/{guid}. Only a 200 counts as
 * success.
 */
public class DeleteMessage {
    private static final String TAG = "DeleteMessage";

    private final int mTimeout;
    private final Uri mUri;

    public DeleteMessage(int timeout) {
        mTimeout = timeout;
        // The base URL is read only once, at construction.
        mUri = Uri.parse(AppData.getInstance().getBaseUrl() + "Contacts/DeleteMessage/");
    }

    public DeleteMessage() {
        // The default timeout is 15000 ms, that is 15 seconds.
        this(15000);
    }

    public Completable delete(String messageGUID) {
        if (StringHelper.isNullOrEmpty(messageGUID)) {
            // A null or empty GUID fails at once, with no request made.
            return Completable.error(new Exception("MessageGUID NullOrEmpty"));
        }
        // appendPath encodes the GUID, so characters such as '/' stay inside one segment.
        String url = mUri.buildUpon().appendPath(messageGUID).build().toString();
        InboxModule.debug(TAG, "delete", "Url: " + url);

        return HttpClientHelper.Post(url, new HashMap<>())
                .timeout(mTimeout, TimeUnit.MILLISECONDS)
                .flatMapCompletable(result -> {
                    // Checked in order: no result, then a transport error, then any code other
                    // than 200, which is reported together with the server's message.
                    if (result == null) {
                        return Completable.error(new NullResultException());
                    } else if (result.Error != null) {
                        return Completable.error(result.Error);
                    } else if (result.getReturnCode() != 200) {
                        return Completable.error(new ServerMessageException(result.getReturnCode(), result.getMessage()));
                    }
                    return Completable.complete();
                });
    }
}
