/*
 * Carries out the network-backed actions on a single inbox message and mirrors each one in the
 * Realm instance passed to the constructor. markAsRead and remove share one shape: an asynchronous
 * transaction flags the message locally with synced set to false, the network request runs next,
 * and a second transaction sets synced to true, with remove also deleting the object. getMessage
 * and sendResponse go the other way, running the request first and writing its outcome to Realm
 * before passing the result on. getAttachment streams PDF attachments into document storage,
 * reporting percentage progress. Each Realm step is subscribed on the main thread, and a failing
 * step ends its chain before the later steps run.
 */
package com.galvanix.accesscontrol.modules.inbox.api;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.accesscontrol.modules.inbox.api.delete_message.DeleteMessage;
import com.galvanix.accesscontrol.modules.inbox.api.request_message.RequestMessage;
import com.galvanix.accesscontrol.modules.inbox.api.request_message.RequestMessageResult;
import com.galvanix.accesscontrol.modules.inbox.api.send_read_receipt.SendReadReceipt;
import com.galvanix.accesscontrol.modules.inbox.api.send_response.SendResponse;
import com.galvanix.accesscontrol.modules.inbox.api.send_response.SendResponseResult;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.IAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.PDFAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.download.DownloadProgressResult;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.storage.StorageManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InboxMessageRepository implements IInboxMessageRepository {

    private static final String TAG = "InboxMessageRepository";

    /**
     * Supplied by the caller, who also closes it; the Realm steps check that it is open before
     * starting a transaction.
     */
    private Realm mRealm;

    public InboxMessageRepository(Realm realm) {
        mRealm = realm;
    }

    /**
     * Only PDFAttachment is supported; anything else yields an error Observable without touching
     * the network. The name gets an underscore and the current time in milliseconds before ".pdf",
     * so an attachment named "Report" becomes "Report_" followed by the millisecond count and
     * ".pdf", and repeated downloads get distinct files.
     */
    @Override
    public Observable<DownloadProgressResult> getAttachment(Context context, IAttachment attachment) {
        if(attachment instanceof PDFAttachment) {
            PDFAttachment pdf = (PDFAttachment) attachment;

            return downloadPDF(context, attachment.getName() + "_" + System.currentTimeMillis() + ".pdf", pdf.getUrl());
        }

        return Observable.error(new Exception("Unsupported Attachment Type"));
    }

    /**
     * The work runs inside Observable.create on subscription, on whatever scheduler the subscriber
     * chose. It emits progress events and then completes, or it emits one error.
     */
    private Observable<DownloadProgressResult> downloadPDF(Context context, String fileName, String fileURL) {
        return Observable.create(emitter -> {
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;

            try {
                Log.d(TAG, "Filename: " + fileName);

                // Files go into a per-client "downloads" folder under the storage manager's
                // document directory, which mkdirs creates when it is missing.
                String folder = "/" + OpenItemData.getInstance().getClientName() + "/downloads/";

                File directory = new File(StorageManager.getInstance().getDocumentStorageDirectory(context, folder));

                if (!directory.exists()) {
                    Log.d(TAG, "Folder: " + directory.getAbsolutePath() + " Does Not Exist");
                    directory.mkdirs();
                }

                Log.d(TAG, "Directory: " + directory.getAbsolutePath() + " Exists: " + directory.exists());
                String pdfPath = directory.getAbsolutePath() + "/" + fileName;

                File pdf = new File(pdfPath);
                Log.d(TAG, "PDF: " + pdf.getAbsolutePath());

                // The canonical path of the target must lie inside the download directory, so a
                // name containing parent-directory segments such as "../" is rejected with an
                // IOException, which the catch below turns into an error event.
                if (!pdf.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                //--Create new file
                try {
                    // A failure here is only logged, and the download carries on to opening the
                    // output stream.
                    pdf.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "Error creating file for download.", e);
                }

                Logger.d(TAG, "Downloading " + fileURL + " to " + pdfPath); // For debugging
                // FirebasePerfUrlConnection.instrument wraps the connection so that Firebase
                // Performance Monitoring records the request.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(fileURL).openConnection());
                connection.connect();

                // Any status other than 200 is logged to Crashlytics and emitted as an error. The
                // return still runs the finally block, whose onComplete is ignored because the
                // emitter has already terminated.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Server returned HTTP error code.
                    String error = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    Crashlytics.getInstance().log(Log.ERROR, TAG, error);
                    emitter.onError(new Exception(error));
                    emitter.onComplete();
                    return;
                }

                // getContentLength returns -1 when the server sends no length, and then no
                // progress events are emitted at all.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                output = new FileOutputStream(pdfPath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;

                // Reads in 4096-byte chunks. Progress is total*100/fileLength in long arithmetic,
                // so with a fileLength of 10000 the first full chunk reports 40 and the last read
                // reports 100. Each progress event is emitted before its chunk is written.
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Publishing the progress....
                    if (fileLength > 0) {
                        // Only if total length is known.
                        emitter.onNext(new DownloadProgressResult(fileName, (total * 100) / fileLength));
                    }

                    output.write(data, 0, count);
                }
                // Closing the streams and setting them to null here keeps the finally block from
                // closing them a second time.
                output.close();
                input.close();
                input = null;
                output = null;
            } catch (Exception ex) {
                // Every failure, including the rejected-name and network exceptions above, is
                // recorded in Crashlytics before the error is forwarded.
                Crashlytics.getInstance().recordException("InboxMessageRepository", "[doInBackground] Error downloading file: " + ex.getMessage(), ex);

                // Forward the error to the Observable so that it may handle the exception.
                emitter.onError(ex);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }

                // Runs after both success and error. After onError the completion is dropped, so
                // subscribers see exactly one terminal event.
                emitter.onComplete();
            }
        });
    }

    /**
     * Marks an inbox message as read. This will set the `isRead` property on the realm object and send a read receipt for it.
     * @param messageGuid The message unique identifier.
     */
    @Override
    public Completable markAsRead(String messageGuid) {
        InboxModule.debug(TAG, "(markAsRead) Message: " + messageGuid);

        // A null or empty guid skips everything and returns an already completed Completable.
        if(!StringHelper.isNullOrEmpty(messageGuid)) {
            // SendReadReceipt takes a list, so the single guid is wrapped in one.
            List<String> messageIds = new ArrayList<>();
            messageIds.add(messageGuid);

            // Update Locally to ensure performance & consistency.
            return Completable.create(emitter -> {
                // A null or closed Realm fails the chain.
                if(mRealm != null && !mRealm.isClosed()) {
                    // A message missing from Realm is only logged; the transaction still succeeds,
                    // so the read receipt is still sent.
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            InboxMessage msg = realm.where(InboxMessage.class).equalTo("messageGuid", messageGuid).findFirst();

                            if(msg != null) {
                                InboxModule.debug(TAG,"(onMarkAsRead) Marking as Read: " + msg);
                                // Mark Message as Read and indicate it needs to be synced
                                msg.setRead(true);
                                msg.setSynced(false);
                            } else {
                                InboxModule.debug(TAG, "(onMarkAsRead) Failed to find message: " + messageGuid);
                            }
                        }
                    }, () -> emitter.onComplete(), e -> emitter.onError(e));
                } else {
                    emitter.onError(new RealmException("Realm Closed"));
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).andThen(new SendReadReceipt().sendReadReceipt(messageIds)).andThen(Completable.create(emitter -> {
                if(mRealm != null && !mRealm.isClosed()) {
                    InboxModule.debug(TAG,"(onMarkAsRead) Marking as Read");

                    // This second transaction records that the server now has the read state, by
                    // setting synced back to true.
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Then mark that the message has been synced with the API.
                            InboxMessage msg = realm.where(InboxMessage.class).equalTo("messageGuid", messageGuid).findFirst();

                            InboxModule.debug(TAG, "(onMarkAsRead) Marking as Sync'd: " + msg);
                            if(msg != null) {
                                msg.setSynced(true);
                            }
                        }
                    }, () -> emitter.onComplete(), e -> emitter.onError(e));
                } else {
                    emitter.onError(new RealmException("Realm Closed"));
                }
            }));
        }

        return Completable.complete();
    }

    /**
     * Removes an inbox message. This will set the `isMarkedAsDeleted` property on the realm object, send the delete request
     * and then perform the actual Realm Delete transaction thereafter.
     * @param messageGuid The identifier of the message.
     */
    @Override
    public Completable remove(String messageGuid) {
        InboxModule.debug(TAG, "(removeMessage) Message: " + messageGuid);

        if(!StringHelper.isNullOrEmpty(messageGuid)) {
            List<String> messageIds = new ArrayList<>();
            messageIds.add(messageGuid);

            // Update Locally to ensure performance & consistency.
            return Completable.create(emitter -> {
                // With a null or closed Realm this step never signals, so only the 5000 ms timeout
                // below ends it, with a TimeoutException.
                if (mRealm != null && !mRealm.isClosed()) {
                    mRealm.executeTransactionAsync(realm -> {
                        InboxMessage msg = realm.where(InboxMessage.class).equalTo("messageGuid", messageGuid).findFirst();

                        if (msg != null) {
                            // Mark Message as Deleted and pending sync
                            msg.setMarkedAsDeleted(true);
                            msg.setSynced(false);
                        }
                    }, () -> emitter.onComplete(), e -> emitter.onError(e));
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).timeout(5000, TimeUnit.MILLISECONDS).andThen(new DeleteMessage().delete(messageGuid)).andThen(Completable.create(emitter -> {
                if(mRealm != null && !mRealm.isClosed()) {
                    mRealm.executeTransactionAsync(realm -> {
                        try {
                            InboxMessage msg = realm.where(InboxMessage.class).equalTo("messageGuid", messageGuid).findFirst();

                            // Update & Mark as Deleted (Synced)...
                            InboxModule.debug(TAG, "(onRemoveMessage) Marking as Sync'd: " + msg);
                            if(msg != null) {
                                msg.setSynced(true);
                            }

                            // Exceptions inside this transaction are swallowed, so the step
                            // completes even when the message is no longer found.
                            msg.deleteFromRealm();

                        } catch (Exception ignored) { }
                    }, () -> emitter.onComplete(), e -> emitter.onError(e));
                }
            }));
        }

        return Completable.complete();
    }

    /**
     * Requests the full message content. The message is then cached for future reference.
     *
     * @param messageGuid The message to retrieve.
     */
    @Override
    public Single<RequestMessageResult> getMessage(String messageGuid) {
        InboxModule.debug(TAG, "getMessage", "Request Message: " + messageGuid);

        // The request's result is passed on only after cache finishes, and a failed cache write
        // fails the whole Single.
        return new RequestMessage().request(messageGuid).flatMap(result -> {
            return cache(result.getMessage()).andThen(Single.just(result));
        });
    }

    /**
     * The Realm check happens when cache is called, inside flatMap after the request returns. With
     * a closed Realm the message is not stored, and the result is still passed on.
     */
    private Completable cache(InboxMessage message) {
        if(mRealm != null && !mRealm.isClosed()) {
            return Completable.create(emitter -> {
                mRealm.executeTransactionAsync(realm -> {
                    if(message != null) {
                        // Since they requested the message, it is now read.
                        message.setRead(true);

                        // Mark Message as Syncing Required
                        message.setSynced(false);

                        // copyToRealmOrUpdate inserts the message or replaces the stored copy with
                        // the same primary key. The message has already been flagged as read and
                        // unsynced, because fetching it counts as reading it.
                        realm.copyToRealmOrUpdate(message);
                    }
                }, emitter::onComplete, emitter::onError);
            }).subscribeOn(AndroidSchedulers.mainThread());
        }

        return Completable.complete();
    }

    private Completable cacheMessageResponse(String messageGuid, String response) {
        if(mRealm != null && !mRealm.isClosed()) {
            return Completable.create(emitter -> {
                mRealm.executeTransactionAsync(realm -> {
                    // Only an already stored message gets the selected response; if none matches,
                    // nothing is written and the step still completes.
                    InboxMessage msg = realm.where(InboxMessage.class).equalTo("messageGuid", messageGuid).findFirst();

                    if(msg != null) {
                        msg.setResponseOptionSelected(response);

                        realm.copyToRealmOrUpdate(msg);
                    }
                }, emitter::onComplete, emitter::onError);
            }).subscribeOn(AndroidSchedulers.mainThread());
        }

        return Completable.complete();
    }

    @Override
    public Single<SendResponseResult> sendResponse(String messageGuid, String response) {
        // The server is asked first. The chosen response is cached in Realm only when the request
        // succeeds, and the server's result is then passed on unchanged.
        return new SendResponse().respond(messageGuid, response).flatMap(result -> {
            return cacheMessageResponse(messageGuid, response).andThen(Single.just(result));
        });
    }
}
