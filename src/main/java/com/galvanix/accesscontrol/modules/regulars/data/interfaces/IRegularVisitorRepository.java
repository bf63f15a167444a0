package com.galvanix.accesscontrol.modules.regulars.data.interfaces;

import com.galvanix.accesscontrol.modules.regulars.data.model.RegularVisitorSearchResult;

import java.util.HashMap;

import io.reactivex.Completable;
import io.reactivex.Single;

/** The resident's regular visitors: fetched from the server into Realm, found, updated. */
public interface IRegularVisitorRepository {

    /** Fetches the visitors into Realm; unless forced, only when none are stored yet. */
    Completable refresh(boolean force);

    /** The stored visitor of that guid; an error when there is none. */
    Single<RegularVisitorSearchResult> searchByGUID(String guid);

    /** Sends the visitor's number and schedule (the map's form values); answers the server's message. */
    Single<String> update(String personIdentifier, String visitorGuid, HashMap<String, Object> map);

    void dispose();
}
