/*
 * Sends a visitor check-in to the server as a form POST and returns the HTTP result as an RxJava
 * Single.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository;

import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the scanned check-in code and the visitor's photo (Base64; left out when there is none).
 */
public class CheckinRepository implements ICheckinRepository {

    /**
     * Resolved against the configured base URL by APIHelper.
     */
    public static final String PATH_CHECKIN = "/Remotes/VisitorCheckin";

    @Override
    public Single<HttpResponseResult> doCheckIn(String remoteID, String photoData) {
        Map<String, String> form = new HashMap<>();
        form.put("RemoteID", remoteID);
        // The caller's value goes into the form as given, with no check or conversion here.
        form.put("PhotoData", photoData);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(PATH_CHECKIN), form);
    }
}
