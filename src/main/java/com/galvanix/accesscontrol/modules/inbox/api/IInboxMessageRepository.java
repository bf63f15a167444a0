/*
 * Declares the per-message operations as RxJava types, each keyed by the message's GUID except the
 * download, which takes the attachment. Downloading an attachment is a progress stream, marking
 * read and removing are Completables, and fetching a message and sending a response are Singles.
 */
package com.galvanix.accesscontrol.modules.inbox.api;

import android.content.Context;

import com.galvanix.accesscontrol.modules.inbox.api.request_message.RequestMessageResult;
import com.galvanix.accesscontrol.modules.inbox.api.send_response.SendResponseResult;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.IAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.download.DownloadProgressResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * One message: fetched, marked read, answered, removed, and its attachments downloaded.
 */
public interface IInboxMessageRepository {

    /**
     * Emits a series of progress results while the download runs, rather than a single value.
     */
    Observable<DownloadProgressResult> getAttachment(Context context, IAttachment attachment);

    Completable markAsRead(String messageGuid);

    Completable remove(String messageGuid);

    Single<RequestMessageResult> getMessage(String messageGuid);

    Single<SendResponseResult> sendResponse(String messageGuid, String response);
}
