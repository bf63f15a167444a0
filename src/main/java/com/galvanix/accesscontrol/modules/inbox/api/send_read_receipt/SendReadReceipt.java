/*
 * Builds the read-messages endpoint once per instance, then posts each non-empty GUID list and
 * turns the HTTP result into a Completable that completes only on a 200 and errors otherwise.
 */
package com.galvanix.accesscontrol.modules.inbox.api.send_read_receipt;

import android.net.Uri;
import android.text.TextUtils;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.NullResultException;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.rxjava3.core.Completable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Tells the server which messages were read, as one POST of the comma-joined GUIDs in "ids".
 * Only a 200 counts as success.
 */
public class SendReadReceipt {
    private static final String TAG = "SendReadReceipt";

    private final int mTimeout;
    private final Uri mUrl;

    public SendReadReceipt(int timeout) {
        mTimeout = timeout;
        // The URL is fixed here, so a base URL changed later in AppData does not reach this
        // instance.
        mUrl = Uri.parse(AppData.getInstance().getBaseUrl())
                .buildUpon()
                .appendEncodedPath("Contacts/ReadMessages/")
                .build();
    }

    public SendReadReceipt() {
        // The default timeout is 10000 ms, which is ten seconds.
        this(10000);
    }

    public Completable sendReadReceipt(List<String> messageGuids) {
        // Null or empty input completes at once and sends no request, so an empty ids parameter is
        // never posted.
        if (messageGuids == null || messageGuids.isEmpty()) {
            return Completable.complete();
        }
        Map<String, String> params = new HashMap<>();
        // For example, ["a1", "b2"] is posted as ids=a1,b2.
        params.put("ids", TextUtils.join(",", messageGuids));
        InboxModule.debug(TAG, "(sendReadReceipt) Url: " + mUrl + " Params: " + params);

        // If no result arrives within mTimeout milliseconds, the timeout operator fails the stream
        // with a TimeoutException.
        return HttpClientHelper.Post(mUrl.toString(), params)
                .timeout(mTimeout, TimeUnit.MILLISECONDS)
                .flatMapCompletable(result -> {
                    // The checks run in order: a missing result, then a transport error, then a
                    // non-200 code, which is wrapped with its message in ServerMessageException.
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
