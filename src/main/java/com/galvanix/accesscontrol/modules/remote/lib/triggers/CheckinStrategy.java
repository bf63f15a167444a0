/*
 * Performs a visitor check-in through ICheckinRepository, sending the remote ID and an optional
 * photo taken from the remote's extras. The JSON reply becomes a RemoteTriggerResult typed
 * VisitorCheckin. Return code 200 gives an error-free result, 201 a DuplicateCheckinException, and
 * any other code a CheckinException carrying the server message.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.CheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.DuplicateCheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository.ICheckinRepository;

import io.reactivex.Single;

public class CheckinStrategy implements ITriggerStrategy {
    private static final String TAG = "CheckinStrategy";

    private ICheckinRepository mRepository;

    public CheckinStrategy(ICheckinRepository repository){
        mRepository = repository;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        Log.d(TAG, "Remote Type: " + remote.getRemoteType() );

        // The cast expects a String under PARAM_IMAGE; when the extra is absent, the photo data is
        // null.
        String photoData = (String) remote.getExtras().get(RemoteStrategy.PARAM_IMAGE);
        return mRepository.doCheckIn(remote.getRemoteID(), photoData ).flatMap(response -> {
            return Single.create(emitter -> {

                // build() logs here, before the return code is read, so that log line never
                // includes the check-in message or exception.
                RemoteTriggerResult result =
                        new RemoteTriggerResult.Builder(remote)
                            .setType(RemoteStrategy.RemoteType.VisitorCheckin)
                            .build();

                if (response.Error == null) {
                    try {
                        // getInt and getString throw when their key is missing, and the catch
                        // below turns that into an error Single instead of a result.
                        int returnCode = response.JSONObjectResult.getInt("ReturnCode");
                        String textMessage = response.JSONObjectResult.getString("Message");
                        switch (returnCode) {
                            case 201:
                                result.setMessage(textMessage);
                                result.setException(new DuplicateCheckinException(textMessage));
                                break;

                            case 200:


                                break;
                            default:
                                result.setMessage(textMessage);
                                result.setException(new CheckinException(textMessage));
                                break;
                        }
                        // Duplicate and rejected check-ins still succeed at the Rx level; callers
                        // tell them apart through getResult() and the exception type.
                        emitter.onSuccess(result);
                    } catch (Exception ex) {
                        emitter.onError(ex);
                    }
                } else {
                    // A transport error is reported the same way: a successful Single whose result
                    // carries the error and a fixed retry message.
                    result.setException(response.Error);
                    result.setMessage("Visitor Checkin Unsuccessful. Please Retry");
                    emitter.onSuccess(result);
                }
            });
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }



}
