package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the remote's ID, the payload and the app's version (the server refuses versions it no
 * longer supports with 703) to the server's trigger endpoint.
 */
public class OnlineRepository implements IOnlineRepository {

    public static final String PATH_TRIGGER = "/Remotes/Trigger";

    @Override
    public Single<HttpResponseResult> trigger(String remoteID, Map<String, Object> payload) {
        Map<String, Object> form = new HashMap<>(payload);
        form.put("RemoteID", remoteID);
        form.put("AppVersion", OpenItemSDK.getApplicationVersionName());
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(PATH_TRIGGER), form);
    }
}
