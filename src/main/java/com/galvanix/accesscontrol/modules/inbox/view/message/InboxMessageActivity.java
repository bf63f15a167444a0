/*
 * Shows one inbox message through MessageViewModel, and every screen update runs through show()
 * when the view model's LiveData posts a SearchResult. onCreate registers that observer before it
 * asks for a load, so no result can arrive unobserved. Reply, delete and PDF download each get a
 * LiveData of Event results from the view model, and attach an observer only when that LiveData
 * has none yet. Each result is read through getEvent() only when the event is not null and
 * isHandled() is false. Every external view goes through open(), which wraps ACTION_VIEW in a
 * chooser and turns launch failures into a snackbar on binding.anchor.
 */
package com.galvanix.accesscontrol.modules.inbox.view.message;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.accesscontrol.modules.inbox.MessageViewModel;
import com.galvanix.accesscontrol.modules.inbox.api.delete_message.DeleteMessageResult;
import com.galvanix.accesscontrol.modules.inbox.api.send_response.SendResponseResult;
import com.galvanix.accesscontrol.modules.inbox.lib.Event;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.IAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.PDFAttachment;
import com.galvanix.accesscontrol.modules.inbox.lib.download.DownloadProgressResult;
import com.galvanix.accesscontrol.modules.inbox.lib.responses.AccessDeniedResponse;
import com.galvanix.accesscontrol.modules.inbox.lib.responses.AccessGrantedResponse;
import com.galvanix.accesscontrol.modules.inbox.lib.responses.IMessageResponse;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;
import com.galvanix.accesscontrol.modules.inbox.view.event.CalendarSheetFragment;
import com.galvanix.accesscontrol.modules.inbox.view.event.DownloadSheetFragment;
import com.galvanix.accesscontrol.modules.inbox.view.message.adapters.AttachmentAdapter;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.garbezo.inboxmodule.databinding.ActivityInboxMessageBinding;
import com.garbezo.openitemcore.lib.storage.StorageManager;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.regex.Matcher;

/**
 * One message of the inbox: opened with the message under "MESSAGE_EXTRA" (from the list), or
 * with its GUID under "MESSAGE_GUID_EXTRA", which is looked up locally and else fetched from the
 * server. Shows the message and its attachments, marks it read, and offers share, delete, the
 * message's link, the grant/deny response it asks for, the download of a PDF attachment, and a
 * date in the message for the calendar.
 */
public class InboxMessageActivity extends AppCompatActivity {

    /**
     * Tag passed to InboxModule.debug when a load fails.
     */
    private static final String TAG = "InboxMessageActivity";

    /**
     * When both extras are present, the parcelled message is used and the GUID is ignored.
     */
    public static final String MESSAGE_EXTRA = "MESSAGE_EXTRA";
    public static final String MESSAGE_GUID_EXTRA = "MESSAGE_GUID_EXTRA";

    private ActivityInboxMessageBinding binding;
    private MessageViewModel viewModel;
    /**
     * Kept in a field so the download observer can update its progress and dismiss it.
     */
    private final DownloadSheetFragment download = new DownloadSheetFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInboxMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The provider is scoped to this activity, so the same view model is returned after a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        // bind() creates the LiveData that both bind overloads post to, so it comes first.
        viewModel.bind().observe(this, this::show);

        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnShareMessage.setOnClickListener(v -> share());
        binding.btnExternalLink.setOnClickListener(v -> open(Uri.parse(viewModel.getLink1Url()), null));
        binding.btnDeleteMessage.setOnClickListener(v -> delete());
        binding.btnYes.setOnClickListener(v -> respond(AccessGrantedResponse.c_AccessGranted));
        binding.btnNo.setOnClickListener(v -> respond(AccessDeniedResponse.c_AccessDenied));

        // A load is requested only on a fresh start. After recreation, the view model kept by the
        // provider is not asked to bind again.
        if (savedInstanceState == null) {
            InboxMessage message = getIntent().getParcelableExtra(MESSAGE_EXTRA);
            if (message != null) {
                viewModel.bind(message);
            } else {
                // If there is no parcelled message, the GUID is used, and a missing GUID extra
                // passes null to bind.
                viewModel.bind(getIntent().getStringExtra(MESSAGE_GUID_EXTRA));
            }
        }
    }

    private void show(SearchResult result) {
        // The loading view is hidden whatever the outcome, before success or failure is decided.
        binding.loading.setVisibility(View.GONE);
        // A failed load and an empty result list both show the error view, and only the first
        // result is ever displayed.
        if (result.getException() != null || result.getResults().isEmpty()) {
            InboxModule.debug(TAG, "show", "Exception: " + result.getException());
            binding.content.setVisibility(View.GONE);
            binding.exception.setVisibility(View.VISIBLE);
            return;
        }
        InboxMessage message = result.getResults().get(0);
        binding.exception.setVisibility(View.GONE);
        binding.content.setVisibility(View.VISIBLE);

        binding.subject.setText(message.getSubject());
        binding.tvDate.setText(viewModel.getDate());
        binding.messageType.setText(message.getMessageType());
        binding.tvBody.setText(message.getBody());
        // The link button is shown only when the view model has a non-empty first link URL.
        binding.btnExternalLink.setVisibility(StringHelper.isNullOrEmpty(viewModel.getLink1Url()) ? View.GONE : View.VISIBLE);

        if (StringHelper.isNullOrEmpty(viewModel.getThumbnail())) {
            binding.thumbnail.setVisibility(View.GONE);
        } else {
            binding.thumbnail.setVisibility(View.VISIBLE);
            // Glide is given the application context, so the load is not tied to this activity's
            // lifecycle.
            Glide.with(getApplicationContext()).load(viewModel.getThumbnail()).into(binding.thumbnail);
        }

        // A date in the body ("yyyy-MM-dd HH:mm") may be added to a calendar.
        Matcher date = viewModel.datePattern.matcher(message.getBody() == null ? "" : message.getBody());
        // find() takes only the first match, and a body with no match hides the date view, with
        // any earlier click listener left in place.
        if (date.find()) {
            // The matched text is stored in a final local so the click listener can use it later.
            final String eventDate = date.group();
            binding.tvLinkifydate.setText(eventDate);
            binding.tvLinkifydate.setVisibility(View.VISIBLE);
            binding.tvLinkifydate.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("EXTRA_EVENT_DATE", eventDate);
                // The calendar text joins the subject and body, so subject "Gate" and body "Visit"
                // become "Gate: Visit".
                args.putString("EXTRA_EVENT_MESSAGE", message.getSubject() + ": " + message.getBody());
                CalendarSheetFragment sheet = new CalendarSheetFragment();
                // The sheet is styled as a Material bottom sheet dialog before it is shown.
                sheet.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_MaterialComponents_BottomSheetDialog);
                sheet.setArguments(args);
                sheet.show(getSupportFragmentManager(), "CalendarSheet");
            });
        } else {
            binding.tvLinkifydate.setVisibility(View.GONE);
        }

        // A new adapter is built on every show(), replacing any earlier one along with its click
        // listener.
        AttachmentAdapter attachments = new AttachmentAdapter(viewModel.getAttachments());
        attachments.setOnAttachmentClickListener(this::onAttachment);
        binding.attachments.setLayoutManager(new LinearLayoutManager(this));
        binding.attachments.setAdapter(attachments);

        // A response already chosen takes the place of the buttons. Otherwise the buttons appear
        // only when the message asks for a response.
        IMessageResponse selected = viewModel.getSelectedResponse();
        if (selected != null) {
            showResponse(selected);
        } else {
            binding.responseSelected.setVisibility(View.GONE);
            binding.responseButtons.setVisibility(viewModel.getMessageResponse() != null ? View.VISIBLE : View.GONE);
        }
    }

    private void showResponse(IMessageResponse response) {
        binding.responseButtons.setVisibility(View.GONE);
        binding.responseSelected.setVisibility(View.VISIBLE);
        binding.tvResponseSelected.setText(response.getResponse());
        // A colour of 0 falls back to the "none" colour. The value is a colour resource id,
        // resolved by ContextCompat.getColor.
        int color = response.getColor() != 0 ? response.getColor() : R.color.message_response_none;
        binding.tvResponseSelected.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, color)));
    }

    private void respond(String response) {
        LiveData<Event<SendResponseResult>> sent = viewModel.sendResponse(response);
        // The observer is tied to this activity, so it is removed when the activity is destroyed,
        // and a later tap on a LiveData that still has it adds no second one.
        if (!sent.hasObservers()) {
            sent.observe(this, event -> {
                if (event != null && !event.isHandled()) {
                    SendResponseResult result = event.getEvent();
                    // The response named in the result is mapped back to the message's response
                    // object. Success needs both a null exception and a match.
                    IMessageResponse chosen = viewModel.getMessageResponse(result.getResponse());
                    if (result.getException() == null && chosen != null) {
                        showResponse(chosen);
                    } else {
                        SnackbarHelper.showExceptionSnackbar(binding.anchor, "" + result.getException());
                    }
                }
            });
        }
    }

    private void delete() {
        LiveData<Event<DeleteMessageResult>> deleted = viewModel.delete();
        if (!deleted.hasObservers()) {
            deleted.observe(this, event -> {
                if (event != null && !event.isHandled()) {
                    DeleteMessageResult result = event.getEvent();
                    if (result.getException() == null) {
                        // A successful delete closes the screen, and a failure keeps it open with
                        // a snackbar.
                        finish();
                    } else {
                        SnackbarHelper.showExceptionSnackbar(binding.anchor, "" + result.getException());
                    }
                }
            });
        }
    }

    private void share() {
        // Shares the view model's plain-text form of the message through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, viewModel.getShareableContent());
        startActivity(Intent.createChooser(intent, getString(R.string.message_share_title)));
    }

    /** A PDF is downloaded, with the progress in a sheet, then opened; any other attachment is opened by its URL. */
    private void onAttachment(IAttachment attachment) {
        // Attachments other than PDFs skip the sheet and the download, and open() gets no MIME
        // type.
        if (!(attachment instanceof PDFAttachment)) {
            open(Uri.parse(attachment.getUrl()), null);
            return;
        }
        // The sheet cannot be dismissed by the user, so it stays until the download completes or
        // fails.
        download.setCancelable(false);
        download.show(getSupportFragmentManager(), "DownloadSheet");
        LiveData<Event<DownloadProgressResult>> progress = viewModel.getAttachment(attachment);
        if (!progress.hasObservers()) {
            progress.observe(this, event -> {
                if (event != null && !event.isHandled()) {
                    DownloadProgressResult result = event.getEvent();
                    // The cast drops any fraction, so 42.9 shows as 42, and the second argument is
                    // always 0.
                    download.setProgress((int) result.getProgress(), 0);
                    if (result.getException() != null) {
                        download.dismiss();
                        SnackbarHelper.showExceptionSnackbar(binding.anchor, "" + result.getException().getMessage());
                    } else if (result.isComplete()) {
                        download.dismiss();
                        // A completed download with no file name only closes the sheet.
                        if (result.getFileName() != null) {
                            // The file is looked up under the document storage directory at
                            // "/<client name>/downloads/", joined with the result's file name.
                            File file = new File(StorageManager.getInstance().getDocumentStorageDirectory(this,
                                    "/" + OpenItemData.getInstance().getClientName() + "/downloads/"), result.getFileName());
                            // The authority must match the FileProvider declared as
                            // "<package>.fileprovider", or getUriForFile throws.
                            open(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/pdf");
                        }
                    }
                }
            });
        }
    }

    private void open(Uri uri, String type) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            // Grants read access to a content URI, such as a downloaded PDF, to whichever app
            // opens it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.message_open_file)));
        } catch (Exception e) {
            SnackbarHelper.showExceptionSnackbar(binding.anchor, "" + e.getMessage());
        }
    }
}
