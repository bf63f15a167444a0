package com.galvanix.openitemsdk.api.users.request_users;

import android.net.Uri;

import com.galvanix.openitemsdk.config.OpenItemData;

import io.reactivex.rxjava3.core.Observable;

public class RequestUsers implements IRequestUsers {

    private String mURL = "";
    /**
     * Sent as the limit query parameter, for example limit=5000.
     */
    private static final int limit = 5000;


    /**
     * Strips every trailing slash from the base url, so "host/api//" becomes "host/api" before
     * path segments are appended.
     */
    public RequestUsers() {
        // Remove trailing slashes from the base url
        mURL = OpenItemData.getInstance().getBaseUrl().replaceAll("[/]+$", "");
    }

    /**
     * Uses the given url as is, without the trailing-slash trimming done by the default
     * constructor.
     */
    public RequestUsers(String baseUrl) {
        mURL = baseUrl;
    }

    @Override
    public Observable<RequestUsersResponse> getUsers() {
        try {
            Uri url = Uri.parse(mURL).buildUpon()
                    .appendPath("data")
                    .appendPath("UserList.ashx")
                    .appendQueryParameter("limit", String.valueOf(limit))
                    .appendQueryParameter("jsonarray", "true")
                    .appendQueryParameter("UserTypeIDs", "1,3,4,6,9,10,12,13,14,15,16,17,18,30,31,33,49,51,99")
                    .build();
        } catch (Exception e) {

        }
        return null;
    }


}
