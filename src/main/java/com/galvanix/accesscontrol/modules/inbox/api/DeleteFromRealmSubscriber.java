/*
 * Removes from the local Realm each stored inbox message whose GUID is listed in a
 * DeleteMessagesResult, then re-emits that same result so a reactive delete chain can continue.
 * The removal runs as an async transaction on the repository's package-visible Realm, and success
 * is reported only after it commits; a null or closed Realm fails the Single at once.
 */
package com.galvanix.accesscontrol.modules.inbox.api;

import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.accesscontrol.modules.inbox.api.delete_messages.DeleteMessagesResult;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

class DeleteFromRealmSubscriber implements SingleOnSubscribe<DeleteMessagesResult> {

    /**
     * Source of the Realm; only its mRealm field is read.
     */
    final InboxRepository repository;
    final DeleteMessagesResult deleted;

    DeleteFromRealmSubscriber(InboxRepository parent, DeleteMessagesResult result) {
        repository = parent;
        deleted = result;
    }

    @Override
    public void subscribe(@NonNull SingleEmitter<DeleteMessagesResult> emitter) throws Throwable {
        if (repository.mRealm != null && !repository.mRealm.isClosed()) {
            repository.mRealm.executeTransactionAsync(realm -> {
                        // The query uses the transaction's own Realm, since the block runs on
                        // Realm's background thread; GUIDs not in storage just match no row.
                        final RealmResults<InboxMessage> markforDeletion = realm.where(InboxMessage.class).in("messageGuid", deleted.getMessages().toArray(new String[0])).findAll();
                        for (InboxMessage m : markforDeletion)
                            try {
                                // Each row is removed in its own try, so one failure is logged and
                                // skipped instead of aborting the whole transaction.
                                m.deleteFromRealm();
                            } catch (Exception e) {
                                InboxModule.debug( "InboxRepository", "(onDeleteMessages) Exception: " + e);
                            }
                    },
                    () -> {
                        emitter.onSuccess( deleted );
                    }, emitter::onError);
        } else {
            emitter.onError( new RealmException( "RealmNullOrClosed" ) );
        }
    }
}
