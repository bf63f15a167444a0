/*
 * Backs a single-message inbox screen: it loads one message, keeps it as the current message and
 * exposes it, its attachments, its response options and the results of actions on it through
 * LiveData. bind(String) tries a local search first and only falls back to a remote request when
 * nothing is found. Either path ends in setMessage, which stores and posts the message and starts
 * the mark-as-read chain when the message is unread. Download, delete and response calls each
 * reuse one LiveData per action, fed by Rx subscriptions collected in a CompositeDisposable. The
 * Realm opened in the constructor is shared by both repositories and closed along with the
 * disposables in onCleared. bind() must be called before either bind overload, and most accessors
 * need a message to have been set.
 */
package com.galvanix.accesscontrol.modules.inbox;

import android.app.Application;
import android.text.format.DateFormat;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.modules.inbox.api.IInboxMessageRepository;
import com.galvanix.accesscontrol.modules.inbox.api.IInboxRepository;
import com.galvanix.accesscontrol.modules.inbox.api.InboxMessageRepository;
import com.galvanix.accesscontrol.modules.inbox.api.InboxRepository;
import com.galvanix.accesscontrol.modules.inbox.api.delete_message.DeleteMessageResult;
import com.galvanix.accesscontrol.modules.inbox.api.request_message.RequestMessageResult;
import com.galvanix.accesscontrol.modules.inbox.api.send_response.SendResponseResult;
import com.galvanix.accesscontrol.modules.inbox.lib.Event;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.IAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.ImageAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.LinkAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.PDFAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.SupportAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.download.DownloadProgressResult;
import com.galvanix.accesscontrol.modules.inbox.lib.responses.IMessageResponse;
import com.galvanix.accesscontrol.modules.inbox.lib.responses.MessageResponseFactory;
import com.galvanix.accesscontrol.modules.inbox.lib.types.FileType;
import com.galvanix.accesscontrol.modules.inbox.lib.types.TypeParser;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MessageViewModel extends AndroidViewModel {

    private static final String TAG = "MessageViewModel";

    /**
     * Collects every subscription started here so onCleared can cancel them in one call; it is
     * null after clearing.
     */
    private CompositeDisposable disposable;
    /**
     * Opened in the constructor and handed to both repositories, so it must stay open until
     * onCleared, and neither repository may be used after that.
     */
    private Realm realm;

    private IInboxMessageRepository repository;
    private IInboxRepository inboxRepository;

    /**
     * Matches a four-digit year, a month 01–12 and a day 01–31, then a space and a 24-hour time
     * from 00:00 to 23:59. DOTALL has no effect because the pattern contains no dot.
     */
    public Pattern datePattern = Pattern.compile("[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1]) (2[0-3]|[01][0-9]):[0-5][0-9]", Pattern.DOTALL);

    /**
     * Null until one of the bind overloads delivers a message; the getters that do not check for
     * null need it set.
     */
    private InboxMessage message;

    /**
     * Created lazily by bind() and written with postValue, so the repository callbacks may run on
     * any thread.
     */
    private MutableLiveData<SearchResult> bind;
    /**
     * Created by the first download request and shared by every later one, so observers see the
     * events of all downloads in one stream.
     */
    private MutableLiveData<Event<DownloadProgressResult>> download;
    private MutableLiveData<Event<DeleteMessageResult>> delete;
    /**
     * Shares its name with the parameter of sendResponse, which is why that method writes
     * this.response.
     */
    private MutableLiveData<Event<SendResponseResult>> response;

    @Override
    protected void onCleared()
    {
        super.onCleared();

        // Disposing cancels pending loads, downloads and network calls so none of their callbacks
        // post into LiveData after the screen is gone.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        if(realm != null && !realm.isClosed()) {
            // Close the Realm instance once the ViewModel is cleared.
            realm.close();
            realm = null;
        }
    }

    public MessageViewModel(Application application) {
        super(application);

        // Realm.getDefaultInstance opens an instance on the calling thread, and each such call
        // needs a matching close, which onCleared performs.
        realm = Realm.getDefaultInstance();

        repository = new InboxMessageRepository(realm);
        inboxRepository = new InboxRepository(realm);

        disposable = new CompositeDisposable();
    }

    /**
     * Must run before bind(String) or bind(InboxMessage), because setMessage and the error
     * callbacks post to the field created here.
     */
    public LiveData<SearchResult> bind() {
        if(bind == null) {
            bind = new MutableLiveData<>();
        }
        return bind;
    }

    public void bind(String messageGuid) {
        InboxModule.debug(TAG,"bind", "MessageGUID: " + messageGuid);

        // A non-empty local search wins, and its first hit is wrapped as a RequestMessageResult so
        // both branches hand the subscriber the same type. An empty search turns into a remote
        // getMessage, which also caches the message.
        disposable.add(inboxRepository.search(messageGuid).flatMap(result -> {
            if(result.getResults().size() > 0) {
                InboxModule.debug(TAG, "onBind", "Message Found Locally: " + result.getResults().get(0));

                // Message Found Locally
                return Single.just(new RequestMessageResult(result.getResults().get(0)));
            } else {
                InboxModule.debug(TAG, "onBind", "Message Found Not Found: Perform Remote Request");
                // Message Not Found Locally
                return repository.getMessage(messageGuid);
            }
        }).subscribe(result -> {
            // A result carrying an exception is posted as a failed SearchResult and leaves the
            // current message unchanged.
            if (result.getException() == null) {
                setMessage(result.getMessage());
            } else {
                bind.postValue(new SearchResult(result.getException()));
            }
        }, throwable -> {
            // Errors raised by the search or request stream itself take this path instead.
            bind.postValue(new SearchResult(throwable));
        }));
    }

    public void bind(InboxMessage message) {
        setMessage(message);
    }

    /**
     * Posts the message first and then, for an unread message only, starts the mark-as-read chain.
     * Its failure is only logged, and nothing is posted for it.
     */
    private void setMessage(InboxMessage message) {
        this.message = message;
        bind.postValue(new SearchResult(message));

        // Mark Message as Read
        if(!message.isRead()) {
            InboxModule.debug(TAG, "MarkMessageAsRead");

            // The completion handler is empty because success needs no further update here.
            disposable.add(repository.markAsRead(message.getMessageGuid()).subscribe(() -> {

            }, throwable -> {
                InboxModule.debug(TAG, "(onMarkAsRead) Exception: " + throwable);
            }));
        }
    }

    /**
     * Returns an empty string rather than null while no message is bound; getLink1Url and
     * getThumbnail follow the same rule.
     */
    public String getLink1Name() {
        if(message != null) {
            return message.getLink1Name();
        }
        return "";
    }

    public String getLink1Url() {
        if(message != null) {
            return message.getLink1Url();
        }
        return "";
    }

    /**
     * Any exception, for example from getDate, is swallowed, so the result is whatever content
     * held at that point. With no message it is an empty string.
     */
    public String getShareableContent() {
        String content = "";

        try {
            if(this.message != null) {
                String date = getDate();

                content = this.message.realmGet$subject() + " " + date + " " + this.message.realmGet$body();

                // The URL line is appended only when fileURL is non-null, non-empty and not the
                // literal text "null".
                if(this.message.realmGet$fileURL() != null && !this.message.realmGet$fileURL().equals("null") && !this.message.realmGet$fileURL().isEmpty()) {
                    content += "\nOpen: " + this.message.realmGet$fileURL();
                }
            }
        } catch(Exception ignored) { }

        return content;
    }

    public String getDate() {
        // Formats the creation date as the weekday name followed by year-month-day and
        // hour:minute. Unlike the getters above, it does not check for a missing message.
        return DateFormat.format("EEEE yyyy-MM-dd kk:mm", message.getCreationDate()).toString();
    }

    public String getThumbnail() {
        if(message != null) {
            return message.getThumbnail();
        }
        return "";
    }

    /**
     * Takes the cache directory from the application context, so it does not depend on any
     * activity.
     */
    public File getImageCachePath() {
        return getApplication().getApplicationContext().getCacheDir();
    }

    /**
     * This method gathers and returns all Message Attachments (via fileURL, Link1 & Link 2)
     */
    public List<IAttachment> getAttachments() {
        // Attachments keep the order fileURL, Link1, Link2, and any entry whose type parsing fails
        // is left out without an error.
        List<IAttachment> attachments = new ArrayList<>();

        // Gather File URL && Link Attachments
        String fileURL = message.getFileURL();
        String link1Name = message.getLink1Name();
        String link1Url = message.getLink1Url();
        String link2Name = message.getLink2Name();
        String link2Url = message.getLink2Url();

        // Detect if we have a FileURL to process
        if(!StringHelper.isNullOrEmpty(fileURL)) {
            // blockingGet waits on the calling thread until TypeParser's Single emits a FileType.
            // The fileURL doubles as the attachment's name.
            try {
                TypeParser typeParser = new TypeParser();
                IAttachment attachment = typeParser.parse(fileURL).flatMap(type -> {
                    return Single.just(getAttachment(fileURL, fileURL, type));
                }).blockingGet();
                attachments.add(attachment);
            } catch (Exception ignore) { }
        }

        // Detect if we need to process Link1
        InboxModule.debug(TAG, "(getAttachments) Link1: " + link1Url);
        // Example: with fileURL "doc.pdf" and Link1Url "DOC.PDF", the Link1 entry is dropped,
        // whereas an identical Link2 would still be added because Link2 gets no such check.
        if(!StringHelper.isNullOrEmpty(link1Url)) {
            InboxModule.debug(TAG, "(getAttachments) fileURL: " + link1Url);
            // Link1 is skipped only when it repeats the fileURL, ignoring case.
            if(StringHelper.isNullOrEmpty(fileURL) || !fileURL.equalsIgnoreCase(link1Url)) {
                // A Link1 named "View Ticket", in any case, becomes a SupportAttachment without
                // type parsing. A message without Link1Name has a null name here.
                boolean hasSupportAttachment = "View Ticket".equalsIgnoreCase(link1Name);
                InboxModule.debug(TAG, "(getAttachments) hasSupportAttachment: " + hasSupportAttachment);
                if(hasSupportAttachment) {
                    attachments.add(new SupportAttachment(link1Name, link1Url));
                } else {
                    try {
                        TypeParser typeParser = new TypeParser();
                        IAttachment attachment = typeParser.parse(link1Url).flatMap(type -> {
                            return Single.just(getAttachment(link1Name, link1Url, type));
                        }).blockingGet();
                        attachments.add(attachment);
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        // Detect if we need to handle Link2
        if(!StringHelper.isNullOrEmpty(link2Url)) {
            // Link2 is parsed the same way as the fileURL but is named by link2Name.
            try {
                TypeParser typeParser = new TypeParser();
                IAttachment attachment = typeParser.parse(link2Url).flatMap(type -> {
                    return Single.just(getAttachment(link2Name, link2Url, type));
                }).blockingGet();
                attachments.add(attachment);
            } catch (Exception ignore) { }
        }

        return attachments;
    }

    public String getMessageGUID() {
        return message.getMessageGuid();
    }

    /**
     * Chooses the attachment class by parsed type: PDF and PNG get their own classes, and every
     * other type becomes a LinkAttachment. The display name comes from
     * StringHelper.StripURLCacheAndDecodeFilename applied to fileName with the CDN base URL.
     */
    private IAttachment getAttachment(String fileName, String url, FileType fileType) {
        switch(fileType) {
            case PDF: {
                return new PDFAttachment(StringHelper.StripURLCacheAndDecodeFilename("https://cdn.vendor.example/", fileName), url);
            }
            case PNG: {
                return new ImageAttachment(StringHelper.StripURLCacheAndDecodeFilename("https://cdn.vendor.example/", fileName), url);
            }
            default: {
                return new LinkAttachment(StringHelper.StripURLCacheAndDecodeFilename("https://cdn.vendor.example/", fileName), url);
            }
        }
    }

    /**
     * getType and the response getters below read the bound message directly and need it set.
     */
    public InboxMessage.MessageType getType() {
        return message.getType();
    }

    public IMessageResponse getMessageResponse() {
        // Builds the response model from the options the message offers, while getSelectedResponse
        // builds it from the option already chosen.
        return MessageResponseFactory.getMessageResponse(message.getResponseOptions());
    }

    public IMessageResponse getMessageResponse(String response) {
        return MessageResponseFactory.getMessageResponse(response);
    }

    public IMessageResponse getSelectedResponse() {
        return MessageResponseFactory.getMessageResponse(message.getResponseOptionSelected());
    }

    /**
     * Downloads an attachment into the app's document storage. Its progress, then its completion
     * (with the file's name) or its failure, arrive on the main thread. The same LiveData serves
     * every download.
     */
    public LiveData<Event<DownloadProgressResult>> getAttachment(IAttachment attachment) {
        if(download == null) {
            download = new MutableLiveData<>();
        }

        // A one-element array lets the lambdas share the name reported by the latest progress
        // event, since captured locals must be effectively final.
        final String[] fileName = new String[1];
        // subscribeOn(io) keeps the blocking network and file work off the main thread.
        // observeOn(mainThread) is needed because setValue may only be called on the main thread.
        disposable.add(repository.getAttachment(getApplication(), attachment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> {
                    fileName[0] = progress.getFileName();
                    download.setValue(new Event<>(progress));
                }, throwable -> {
                    download.setValue(new Event<>(new DownloadProgressResult(throwable)));
                }, () -> {
                    // The completion event carries the last name seen in a progress event. If the
                    // server gave no content length, no progress was emitted and the name is null.
                    // After an error RxJava drops any later completion, so this runs only for a
                    // finished download.
                    download.setValue(new Event<>(DownloadProgressResult.complete(fileName[0])));
                }));

        return download;
    }

    /**
     * Each call starts a new removal of the current message and returns the same LiveData.
     * postValue is used because the repository chain may finish off the main thread.
     */
    public LiveData<Event<DeleteMessageResult>> delete() {
        if(delete == null) {
            delete = new MutableLiveData<>();
        }

        disposable.add(repository.remove(getMessageGUID()).subscribe(() -> {
            delete.postValue(new Event<>(new DeleteMessageResult()));
        }, throwable -> {
            delete.postValue(new Event<>(new DeleteMessageResult(throwable)));
        }));

        return delete;
    }

    public LiveData<Event<SendResponseResult>> sendResponse(String response) {
        if(this.response == null) {
            this.response = new MutableLiveData<>();
        }

        InboxModule.debug(TAG, "sendResponse", "Response: " + response);

        // The repository stores the chosen response in Realm before this result arrives. A failure
        // of either step arrives here as a SendResponseResult wrapping the throwable.
        disposable.add(repository.sendResponse(getMessageGUID(), response).subscribe(result -> {
            InboxModule.debug(TAG, "onSendResponse", "SendResponseResult: " + result);
            this.response.postValue(new Event<>(result));
        }, throwable -> {
            InboxModule.debug(TAG, "onSendResponse", "Exception: " + throwable);
            this.response.postValue(new Event<>(new SendResponseResult(throwable)));
        }));

        return this.response;
    }
}
