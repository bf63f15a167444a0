/*
 * Sends an online trigger for the remote through IOnlineRepository and turns the server's JSON
 * reply into a RemoteTriggerResult. Before sending, it adds debug information and a work-item GUID
 * to the remote's extras map, which is sent as the request payload. Every reply, with or without
 * an error, is emitted as a successful Single; outcomes differ only in the result's response code
 * and exception.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.InternalServerException;
import com.galvanix.accesscontrol.lib.exceptions.VersionException;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnknownServerException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode.UnknownBarcodeException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.IOnlineRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.online.exceptions.OnlineValidationException;

import io.reactivex.Single;

import java.util.Map;

public class OnlineRemoteStrategy implements ITriggerStrategy {

    public static final String PARAM_KEY_WORKITEM_GUID = "WorkitemGUID";
    public static final String PARAM_KEY_DEBUG_INFORMATION = "DebugInformation";

    private String TAG = "OnlineRemoteStrategy";


    private IOnlineRepository mRepository;

    public OnlineRemoteStrategy(IOnlineRepository repository){
        mRepository = repository;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        Log.d("RemoteTrigger", "Performing Online trigger");
        remote.log("Duration: " + remote.getDuration());

        Map<String,Object> payload = remote.getExtras();

        // Adds the remote's stack trace under "DebugInformation".
        payload.put(PARAM_KEY_DEBUG_INFORMATION, remote.getStackTrace());

        String workItemGUID = AppData.getInstance().getContactGUID();
        String transactionGUID = remote.getTransactionID().toString();

        // Joins the last 17 characters of the contact GUID to the last 17 of the transaction ID,
        // giving 34 characters. For two 36-character values, each contributes indices 19 through
        // 35. Each source must be at least 17 characters long, or substring throws before anything
        // is sent.
        workItemGUID = workItemGUID.substring(workItemGUID.length()-17, workItemGUID.length())
                            + transactionGUID.substring(transactionGUID.length()-17, transactionGUID.length());

        payload.put(PARAM_KEY_WORKITEM_GUID, workItemGUID);

        return mRepository.trigger(remote.getRemoteID(), payload ).flatMap(response -> {
            return Single.create(emitter -> {
                RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote).build();

                // A missing ReturnCode reads as -1 and a missing Message as an empty string, so
                // such a reply matches none of the specific codes below.
                int clientCode = response.JSONObjectResult.optInt("ReturnCode", -1);
                String clientMessage = response.JSONObjectResult.optString("Message", "");

                //
                // Handle Transport and service exceptions
                //
                if (response.Error != null) {
                    switch (clientCode) {
                        case 500:
                            result.setResponseCode(500);

                            // Only this branch sets the result's message; the
                            // InternalServerException branch keeps the server text inside the
                            // exception and leaves getMessage() null.
                            if( clientMessage.contains("Barcode not recognised") ){
                                clientMessage = "Invalid Access Point.";
                                result.setException(new UnknownBarcodeException(remote.getRemoteID()));
                                result.setMessage("Invalid Access Point.");
                            } else {
                                result.setException(new InternalServerException(clientMessage));
                            }
                            break;
                        case 703:
                            result.setResponseCode(703);
                            result.setException(new VersionException(clientMessage));
                            break;

                        default:
                            result.setResponseCode(clientCode);
                            result.setException(new UnknownServerException());
                            break;
                    }
                } else {
                    //
                    // Handle client side validation of triggers.
                    //
                    if( clientCode == 200 ){
                        Log.d(TAG, "Successful Trigger");
                        result.setResponseCode(200);
                        result.setException(response.Error);
                    }else{
                        result.setResponseCode(clientCode);
                        result.setException(new OnlineValidationException(clientCode, clientMessage));
                    }
                }
                emitter.onSuccess(result);
            });
        });
    }

    @Override
    public String getTag() {
        return "OnlineStrategy";
    }
}
