/*
 * Carries one load of documents to observers: either the list, or the Throwable that stopped the
 * load. On failure the list is set to a new empty list, so observers can read getDocuments either
 * way.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import com.galvanix.openitemsdk.helpers.communication.DocumentContract;

import java.util.ArrayList;
import java.util.List;

/** One load of the stored documents: the documents, or the exception that stopped the load. */
public class DocumentsResult {
    private final List<DocumentContract> documents;
    /**
     * Null when the documents constructor was used; a non-null value marks a failed load.
     */
    private final Throwable exception;

    public DocumentsResult(List<DocumentContract> documents) {
        this.documents = documents;
        this.exception = null;
    }

    public DocumentsResult(Throwable exception) {
        this.documents = new ArrayList<>();
        this.exception = exception;
    }

    public List<DocumentContract> getDocuments() {
        return documents;
    }

    public Throwable getException() {
        return exception;
    }
}
