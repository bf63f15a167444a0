/*
 * Tells the server which inbox messages the device has received. The GUIDs are joined into one
 * comma-separated string and posted to Contacts/ReceivedMessages/ under the ids parameter. The
 * returned Completable completes only on return code 200 and fails on a null result, a transport
 * error or any other code. A null or empty list sends nothing and completes at once.
 */
package com.galvanix.accesscontrol.modules.inbox.api.send_received_receipt;

import android.net.Uri;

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

public class SendReceivedReceipt implements ISendReceivedReceipt {
    private static final String TAG = "SendReceivedReceipt";
    /**
     * Both constructors overwrite this initializer, so the effective default comes from the
     * no-argument constructor.
     */
    private int mTimeout = 10000;

    private Uri mUrl;

    public SendReceivedReceipt(int timeout) {
        mTimeout = timeout;

        // appendEncodedPath adds the text as already encoded, so its slash separates two path
        // levels instead of being escaped.
        mUrl = Uri.parse(AppData.getInstance().getBaseUrl())
                .buildUpon()
                .appendEncodedPath("Contacts/ReceivedMessages/")
                .build();
    }

    public SendReceivedReceipt() {
        this(10000);
    }

    @Override
    public Completable sendReceivedReceipt(List<String> localMessageGuids) {
        if (localMessageGuids != null && localMessageGuids.size() > 0) {
            String ids = "";

            // Every GUID gets a trailing comma, including the last, e.g. ["a", "b"] becomes
            // "a,b,".
            for (String guid : localMessageGuids) {
                ids += guid + ",";
            }

            Map<String, String> params = new HashMap<>();
            params.put("ids", ids);

            String url = mUrl.toString();
            InboxModule.debug(TAG, "(sendReceivedReceipt) Url: " + url + " Params: " + params);

            return HttpClientHelper.Post(url, params)
                    .timeout(mTimeout, TimeUnit.MILLISECONDS)
                    .flatMapCompletable(result -> Completable.create(emitter -> {
                if (result != null) {
                    if (result.Error == null) {
                        // Only 200 counts as success here, whereas the message fetches also accept
                        // 0.
                        if (result.getReturnCode() == 200) {
                            InboxModule.debug(TAG, "(onSendReceivedReceipt) Receipt Sent Successfully.");

                            emitter.onComplete();
                        } else {
                            InboxModule.debug(TAG, "(onSendReceivedReceipt) Exception: " + result.getReturnCode() + result.getMessage());

                            // Concatenating with "" turns a null server message into the text
                            // "null" rather than passing null to the exception.
                            emitter.onError(new ServerMessageException(result.getReturnCode(), "" + result.getMessage()));
                        }
                    } else {
                        InboxModule.debug(TAG, "(onSendReceivedReceipt) Exception: " + result.Error);

                        emitter.onError(result.Error);
                    }
                } else {
                    InboxModule.debug(TAG, "(onSendReceivedReceipt) No Response from Server");

                    emitter.onError(new NullResultException());
                }
            }));
        }

        // Reached for a null or empty list. Completing without a request means callers can chain
        // this unconditionally.
        return Completable.complete();
    }
}
