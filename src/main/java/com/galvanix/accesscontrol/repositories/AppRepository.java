/*
 * Asks the server for the contact record that belongs to this device.
 */
package com.galvanix.accesscontrol.repositories;

import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import java.util.HashMap;

import io.reactivex.Single;

public class AppRepository {

    /** The contact record of this device's token (sent in the request's header). */
    public static Single<HttpResponseResult> getContactByDeviceToken() {
        // Each call builds a new request, and nothing here caches or stores the answer.
        return HttpClientHelper.volleyPOSTFormDataWithObservable(
                APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken"), new HashMap<String, String>());
    }
}
