package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The stored identity documents; loaded when the view model is made and again on getDocuments. */
public class DocumentsViewModel extends ViewModel {
    private final MutableLiveData<DocumentsResult> mDocuments = new MutableLiveData<>();
    public final LiveData<DocumentsResult> documents = mDocuments;

    public DocumentsViewModel() {
        getDocuments();
    }

    public void getDocuments() {
        try {
            mDocuments.setValue(new DocumentsResult(DocumentManager.getDocuments()));
        } catch (Exception exception) {
            mDocuments.setValue(new DocumentsResult(exception));
        }
    }
}
