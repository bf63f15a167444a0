/*
 * Holds either a guid whose visitor is set afterwards, as searchByGUID does, or an exception; each
 * constructor leaves the other fields null.
 */
package com.galvanix.accesscontrol.modules.regulars.data.model;

import com.galvanix.openitemsdk.models.RegularVisitorContract;

/** The regular visitor found for a guid, or why none was. */
public class RegularVisitorSearchResult {

    private String mGuid;
    private RegularVisitorContract mVisitor;
    private Throwable mException;

    public RegularVisitorSearchResult(String guid) {
        mGuid = guid;
    }

    /**
     * A failed search keeps no guid, so getGuid returns null on this path.
     */
    public RegularVisitorSearchResult(Throwable exception) {
        mException = exception;
    }

    public String getGuid() {
        return mGuid;
    }

    public RegularVisitorContract getVisitor() {
        return mVisitor;
    }

    public void setVisitor(RegularVisitorContract visitor) {
        mVisitor = visitor;
    }

    public Throwable getException() {
        return mException;
    }

    public void setException(Throwable exception) {
        mException = exception;
    }
}
