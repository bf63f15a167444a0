/*
 * Physically deletes the stored inbox messages whose GUIDs appear in a DeleteMessagesResult and
 * then emits that result unchanged, letting the search-based delete chain finish. The work runs in
 * an async transaction on the repository's Realm, and the emitter is completed from the
 * transaction's success or error callback; a null or closed Realm fails immediately.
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

class DeleteSearchFromRealmSubscriber implements SingleOnSubscribe<DeleteMessagesResult> {

    final InboxRepository repository;
    /**
     * Server result whose message GUIDs select the rows to remove; also the value emitted on
     * success.
     */
    final DeleteMessagesResult deleted;

    DeleteSearchFromRealmSubscriber(InboxRepository parent, DeleteMessagesResult result) {
        repository = parent;
        deleted = result;
    }

    @Override
    public void subscribe(@NonNull SingleEmitter<DeleteMessagesResult> emitter) throws Throwable {
        if (repository.mRealm != null && !repository.mRealm.isClosed()) {
            repository.mRealm.executeTransactionAsync(realm -> {
                        // Runs on the background transaction's Realm, not repository.mRealm; an
                        // empty GUID list matches nothing and still succeeds.
                        RealmResults<InboxMessage> markforDeletion = realm.where(InboxMessage.class).in("messageGuid", deleted.getMessages().toArray( new String[ 0 ] )).findAll();
                        for (InboxMessage m : markforDeletion)
                            try {
                                // A failing row is only logged, so the remaining rows are still
                                // deleted and the Single still succeeds.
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
