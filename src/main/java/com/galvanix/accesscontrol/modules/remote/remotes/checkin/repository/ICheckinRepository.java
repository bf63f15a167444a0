package com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository;

import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

/**
 * Checks a visitor in at a check-in point. The answer's body carries ReturnCode (200, or 201 when
 * the visitor had already checked in) and Message.
 */
public interface ICheckinRepository {

    Single<HttpResponseResult> doCheckIn(String remoteID, String photoData);
}
