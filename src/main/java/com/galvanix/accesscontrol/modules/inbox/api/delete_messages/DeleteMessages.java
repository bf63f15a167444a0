/*
 * Deletes several messages on the server in one request and reports which GUIDs it actually
 * removed. The endpoint is fixed at construction from AppData's base URL. delete joins the GUIDs
 * into one form field, posts it with a timeout, checks the answer and reads the returned GUIDs
 * into a DeleteMessagesResult.
 */
package com.galvanix.accesscontrol.modules.inbox.api.delete_messages;

import android.net.Uri;
import android.text.TextUtils;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.NullResultException;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Deletes messages on the server: one POST of the comma-joined GUIDs in "ids". The server answers
 * the GUIDs it deleted in "MessageGuids". An empty list makes no request.
 */
public class DeleteMessages {
    private static final String TAG = "DeleteMessages";

    private final int mTimeout;
    private final Uri mUrl;

    public DeleteMessages(int timeout) {
        mTimeout = timeout;
        // appendEncodedPath adds the path as written, keeping its slashes as segment separators.
        mUrl = Uri.parse(AppData.getInstance().getBaseUrl())
                .buildUpon()
                .appendEncodedPath("Contacts/DeleteMessages/")
                .build();
    }

    public DeleteMessages() {
        // The default timeout is 15000 ms, that is 15 seconds.
        this(15000);
    }

    public Single<DeleteMessagesResult> delete(List<String> messageGuids) {
        if (messageGuids == null || messageGuids.isEmpty()) {
            // Null or empty input succeeds at once with an empty deleted list and sends nothing.
            return Single.just(new DeleteMessagesResult(new ArrayList<>()));
        }
        Map<String, String> params = new HashMap<>();
        // Example: the list ["a1", "b2"] is sent as ids=a1,b2.
        params.put("ids", TextUtils.join(",", messageGuids));
        InboxModule.debug(TAG, "(delete) Url: " + mUrl + " Params: " + params);

        return HttpClientHelper.Post(mUrl.toString(), params)
                .timeout(mTimeout, TimeUnit.MILLISECONDS)
                .flatMap(result -> {
                    if (result == null) {
                        return Single.error(new NullResultException());
                    } else if (result.Error != null) {
                        return Single.error(result.Error);
                    } else if (result.getReturnCode() != 200 || result.JSONObjectResult == null) {
                        return Single.error(new ServerMessageException(result.getReturnCode(), result.getMessage()));
                    }
                    List<String> deleted = new ArrayList<>();
                    // A missing MessageGuids array leaves the list empty. A JSONException from
                    // getString inside this lambda becomes an error of the Single.
                    JSONArray guids = result.JSONObjectResult.optJSONArray("MessageGuids");
                    for (int i = 0; guids != null && i < guids.length(); i++) {
                        deleted.add(guids.getString(i));
                    }
                    return Single.just(new DeleteMessagesResult(deleted));
                });
    }
}
