/*
 * Fetches the user list from the server and turns it into a response holding either users or an
 * error. getUsers() builds the UserList.ashx URL under the base URL's data path, posts an empty
 * form and maps the HTTP result through toResponse. toResponse copies each JSON object's keys into
 * a UserContract's public fields by reflection. A failure while building the request comes back as
 * an error response in the stream; an exception thrown inside toResponse ends the Observable with
 * an error instead.
 */
package com.galvanix.openitemsdk.api.users.request_users;

import android.net.Uri;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.rxjava3.core.Observable;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RequestUsers implements IRequestUsers {

    private String mURL = "";
    private static final int limit = 5000;


    public RequestUsers() {
        // Remove trailing slashes from the base url
        mURL = OpenItemData.getInstance().getBaseUrl().replaceAll("[/]+$", "");
    }

    public RequestUsers(String baseUrl) {
        // Unlike the no-argument constructor, the given URL is used as is, without trimming
        // trailing slashes.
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
                    .appendQueryParameter("UserTypeIDs", UserContract.c_DefaultUserTypes)
                    .build();
            return HttpClientHelper.Post(url.toString(), new HashMap<>()).toObservable().map(RequestUsers::toResponse);
        } catch (Exception e) {
            return Observable.just(new RequestUsersResponse(e));
        }
    }

    /** The users of the server's JSON array, each field read by its name; the error of a failed request. */
    private static RequestUsersResponse toResponse(HttpResponseResult result) throws Exception {
        // A result with no JSON array counts as an error even without an exception; its message
        // becomes the error.
        if (result.Error != null || result.JSONArrayResult == null) {
            return new RequestUsersResponse(result.Error != null ? result.Error : new Exception(result.getMessage()));
        }
        List<UserContract> users = new ArrayList<>();
        for (int i = 0; i < result.JSONArrayResult.length(); i++) {
            JSONObject json = result.JSONArrayResult.getJSONObject(i);
            UserContract user = new UserContract();
            for (Field field : UserContract.class.getFields()) {
                // Only public instance fields are filled; a key that is absent or JSON null leaves
                // the field at its default.
                if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
                    continue;
                }
                Class<?> type = field.getType();
                // Only String, int, Boolean and Date fields are set; fields of any other type,
                // such as primitive boolean or Integer, stay untouched.
                if (type == String.class) {
                    field.set(user, json.getString(field.getName()));
                } else if (type == int.class) {
                    field.setInt(user, json.getInt(field.getName()));
                } else if (type == Boolean.class) {
                    field.set(user, json.getBoolean(field.getName()));
                } else if (type == Date.class) {
                    field.set(user, JSONHelper.getDate(json, field.getName()));
                }
            }
            users.add(user);
        }
        return new RequestUsersResponse(users);
    }


}
