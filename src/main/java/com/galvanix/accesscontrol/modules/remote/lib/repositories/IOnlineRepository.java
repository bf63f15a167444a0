package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.Map;

/**
 * Opens a checkpoint through the server. The answer's body carries ReturnCode and Message.
 */
public interface IOnlineRepository {

    Single<HttpResponseResult> trigger(String remoteID, Map<String, Object> payload);
}
