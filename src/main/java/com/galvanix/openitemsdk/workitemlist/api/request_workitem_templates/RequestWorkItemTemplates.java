/*
 * Fetches work item templates by posting to a contact endpoint, caching the raw JSON reply and
 * parsing it into WorkItemListItem objects. requestWorkItemTemplates makes the network call and
 * stores each error-free reply in the contact cache of the OpenItemData singleton.
 * getWorkItemTemplates either calls it, falling back to that cache when the result carries an
 * error, or reads the cache directly, and then parses the chosen JSON. A successful parse also
 * replaces workItemListItemsCache, which the parse stage's catch block returns when parsing
 * throws.
 */
package com.galvanix.openitemsdk.workitemlist.api.request_workitem_templates;

import android.net.Uri;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.workitemlist.WorkItemListItem;
import com.galvanix.openitemsdk.workitemlist.WorkItemModule;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestWorkItemTemplates implements IRequestWorkItemTemplates {
    private static final String TAG = "RequestWorkItemTemplates";
    /**
     * Built once in the constructor and reused for every POST.
     */
    private Uri mURI;

    public RequestWorkItemTemplates() {
        mURI = Uri.parse(APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken"));
    }

    @Override
    public Single<WorkItemTemplatesResult> getWorkItemTemplates(boolean forceOnline) {

        // Two stages: pick the source JSON (online or cached), then parse it in the flatMap below.
        return (
                // On a failed online request, fall back to the cached response
                (forceOnline ? requestWorkItemTemplates().flatMap(result ->  Single.<RequestWorkItemTemplatesResult>create(emitter -> {
                            // Only a result that carries an exception falls back to the cache; an
                            // onError from requestWorkItemTemplates (null response) is not caught
                            // here and reaches the subscriber unchanged.
                            if (result.getException() == null) {
                                emitter.onSuccess(result);
                            } else {
                                // If the cached JSON is null, the parse stage emits
                                // NoResultReceivedException.
                                emitter.onSuccess(getCachedWorkItemTemplates());
                            }
                        })
                ) : Single.just( getCachedWorkItemTemplates()))
                ).flatMap(response -> Single.create(emitter -> {
                    try {

                        ArrayList<WorkItemListItem> workItemListItems = new ArrayList<>();

                        JSONObject result = response.getResult();
                        // A missing or malformed top-level structure ends in onError, while
                        // content problems (wrong item count, empty list) end in onSuccess with an
                        // exception inside the result.
                        if (result != null){

                            if (result.has("WorkItemTemplates")) {
                                // The key can exist with a JSON null value, which is reported
                                // separately from a missing key.
                                if (!result.isNull("WorkItemTemplates")){
                                    JSONArray topList = result.getJSONArray("WorkItemTemplates");
                                    //Top List should only contain 1 Item...
                                    if (topList.length() != 0) {
                                        // Example: a WorkItemTemplates array of two objects yields
                                        // a result holding this exception and no templates, and
                                        // the cache is left unchanged.
                                        if (topList.length() > 1) {
                                            emitter.onSuccess(new WorkItemTemplatesResult(new Exception("Incorrect Work Item Template Setup. Top Level may ony contain 1 Item..")));
                                        } else {
                                            JSONObject topItem = topList.getJSONObject(0);
                                            // getJSONArray throws a JSONException when the key is
                                            // absent, which sends control to the catch block
                                            // below.
                                            JSONArray workItemList = topItem.getJSONArray("WorkItemTemplateItems");
                                            if (workItemList.length() == 0) {
                                                emitter.onSuccess(new WorkItemTemplatesResult(new Exception("You have no Linked Work Items (ERR-B).")));
                                            } else {
                                                for (int i = 0; i < workItemList.length(); i++) {
                                                    JSONObject item = workItemList.getJSONObject(i);
                                                    // If building any item throws, the partly filled
                                                    // list is dropped and the catch block answers from
                                                    // the cache instead.
                                                    WorkItemListItem workItemListItem = new WorkItemListItem(item);
                                                    workItemListItems.add(workItemListItem);
                                                }
                                                // Stores a copy, so callers changing the returned
                                                // list do not alter the cached one.
                                                OpenItemData.getInstance().workItemListItemsCache = new ArrayList<>(workItemListItems);
                                                emitter.onSuccess(new WorkItemTemplatesResult(workItemListItems));
                                            }
                                        }
                                    } else {
                                        emitter.onSuccess(new WorkItemTemplatesResult(new Exception("You have no Linked Work Items (ERR-A).")));
                                    }
                                }else{
                                    emitter.onError(new Exception("NoWorkItemTemplates"));
                                }
                            }else{
                                emitter.onError(new Exception("NullWorkItemTemplatesField"));
                            }

                        }else{
                            emitter.onError(new Exception("NoResultReceivedException"));
                        }
                    }catch (Exception e) {
                        // Returns a copy of the last parsed list together with the exception, as a
                        // success rather than an error.
                        ArrayList<WorkItemListItem> workItemList = new ArrayList<>();
                        workItemList.addAll(OpenItemData.getInstance().workItemListItemsCache);
                        emitter.onSuccess(new WorkItemTemplatesResult(workItemList, e));
                    }
                }));
    }

    /**
     * Wraps whatever JSON the contact cache currently holds; it makes no network call.
     */
    final RequestWorkItemTemplatesResult getCachedWorkItemTemplates() {
        return new RequestWorkItemTemplatesResult(OpenItemData.getInstance().getContactByDeviceTokenCache());
    }

    @Override
    public Single<RequestWorkItemTemplatesResult> requestWorkItemTemplates() {
        // The POST carries an empty parameter map.
        HashMap<String, String> parameters= new HashMap<>();
        return HttpClientHelper.Post(mURI.toString(), parameters).flatMap(response -> Single.create (emitter -> {
            if (response != null){
                // Each error-free reply overwrites the contact cache before it is emitted, so
                // later cached reads see it.
                if (response.Error == null) {
                    WorkItemModule.debug(TAG,"(getWorkItemTemplates)","Result: " + response.JSONObjectResult);
                    OpenItemData.getInstance().setContactByDeviceTokenCache(response.JSONObjectResult);
                    emitter.onSuccess(new RequestWorkItemTemplatesResult(response.JSONObjectResult));

                }else {
                    WorkItemModule.debug(TAG,"(getWorkItemTemplates)","Exception: " + response.Error);
                    // An error reply is not cached and is emitted as a success carrying the error,
                    // so getWorkItemTemplates can fall back to the cache.
                    emitter.onSuccess(new RequestWorkItemTemplatesResult(response.Error));
                }
            }else {
                WorkItemModule.debug(TAG,"(getWorkItemTemplates)","Exception: Null Response Received from Server");
                // A null response is the only case here that signals onError.
                emitter.onError(new Exception("NullResponseException"));
            }
        }));
    }

}
