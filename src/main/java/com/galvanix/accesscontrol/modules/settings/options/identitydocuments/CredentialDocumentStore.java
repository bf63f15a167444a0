/*
 * Sends a credential to the server as form data and, once the server accepts it, keeps it locally
 * as a document through DocumentManager. The whole flow is returned as one Completable, so callers
 * chain scheduling, delays and error handling onto it. Nothing runs until the Completable is
 * subscribed.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import com.galvanix.accesscontrol.lib.exceptions.InternalServerException;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.DocumentContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.Completable;

import java.util.HashMap;
import java.util.UUID;

public class CredentialDocumentStore {
    /**
     * Posts the credential to the contacts endpoint. Only after a non-null response with no Error
     * does it save a local "Credential" document. An empty document or imageBase64 is left out of
     * both the request and the local record.
     */
    public static Completable store(final CredentialBase credential, final String document, final String imageBase64) {
        final String contactsPathAddDoc = APIHelper.getBaseUrlWithPathString("Contacts/AddPersonIdentifier");
        HashMap<String, String> params = new HashMap<>();
        params.put("PersonIdentifier", credential.PersonIdentificationNumber);
        params.put("VisitorName", credential.FullName);
        params.put("VisitorNumber", credential.ContactNumber);
        params.put("ReferenceNumber", credential.DocumentNumber);
        params.put("PersonIdentifierType", credential.DocumentType);
        // A fresh random PhotoGuid is made on every call, so retrying the same credential sends a
        // different value each time.
        params.put("PhotoGuid", UUID.randomUUID().toString());
        if(!StringHelper.isNullOrEmpty(imageBase64))
            params.put("PhotoData", imageBase64);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(contactsPathAddDoc, params).flatMapCompletable(httpResponseResult -> {
            // A null response is turned into an InternalServerException, so the caller's error
            // handler runs instead of a silent completion.
            if(httpResponseResult != null){
                if(httpResponseResult.Error == null){
                    DocumentContract doc = new DocumentContract();
                    doc.realmSet$Type("Credential");
                    doc.realmSet$DocumentType(credential.DocumentType);
                    if(!StringHelper.isNullOrEmpty(document)){
                        doc.realmSet$Document(document);
                    }
                    doc.realmSet$ValidFrom(credential.ValidFrom);
                    doc.realmSet$ValidTo(credential.ValidTo);
                    if(!StringHelper.isNullOrEmpty(imageBase64)){
                        doc.realmSet$ImageBase64(imageBase64);
                    }
                    // The local record is keyed by DocumentNumber, the same value sent to the
                    // server as ReferenceNumber.
                    doc.realmSet$ID(credential.DocumentNumber);

                    // The returned Completable completes only when this local save completes, so
                    // callers see success only after both steps.
                    return DocumentManager.store(doc);
                }else{
                    return Completable.error(httpResponseResult.Error);
                }
            }else{
                return Completable.error(new InternalServerException("NullResultException"));
            }

        });
    }


}
