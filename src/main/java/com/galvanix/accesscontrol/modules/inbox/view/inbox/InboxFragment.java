/*
 * Shows inbox messages in a vertical list under a horizontal filter row, with debounced search,
 * pull-to-refresh, multi-select, and export, delete and mark-read actions. onCreate gets the
 * fragment-scoped InboxViewModel, links it to the activity-scoped AppModuleViewModel, creates both
 * adapters, and observes the ViewModel's search, export and delete streams. The adapters and the
 * CompositeDisposable outlive the view: bind(), called from onViewCreated, attaches them to the
 * new binding and adds the scroll observer, selection tracker, listeners and search subscription,
 * and onDestroyView removes the observer and clears the subscriptions. User actions call into the
 * ViewModel, and its results come back through the observed streams, which decide which of the
 * list, empty, exception, banner and progress views are visible. A local broadcast receiver,
 * registered in onResume and removed in onPause, refreshes the list when a notification broadcast
 * arrives.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.selection.MutableSelection;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.galvanix.accesscontrol.AppModuleViewModel;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.accesscontrol.modules.inbox.InboxViewModel;
import com.galvanix.accesscontrol.modules.inbox.api.delete_messages.DeleteMessagesResult;
import com.galvanix.accesscontrol.modules.inbox.model.ExportResult;
import com.galvanix.accesscontrol.modules.inbox.model.LoadResult;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;
import com.galvanix.accesscontrol.modules.inbox.view.event.ExportSheetFragment;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.InboxFilterAdapter;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.InboxMessageAdapter;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.InboxMessageItemLookup;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.InboxMessageKeyProvider;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.lib.HorizontalSpaceItemDecorator;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.lib.InboxMessageSwipeController;
import com.galvanix.accesscontrol.modules.inbox.view.message.InboxMessageActivity;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.garbezo.inboxmodule.databinding.FragmentInboxBinding;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This fragment displays the Inbox messages with searching and filtering capabilities.
 * <p>
 * It utilizes a ViewModel to manage data and state, an adapter to display messages and filters
 * in RecyclerViews, and an ExportSheetFragment to handle the exporting of messages.
 */
public class InboxFragment extends Fragment {

    /**
     * Tag passed to InboxModule.debug to mark this fragment's log lines.
     */
    private static final String TAG = "InboxFragment";

    /**
     * The ViewBinding for this fragment.
     */
    private FragmentInboxBinding binding;

    /**
     * The ViewModel for this fragment. It manages the UI-related data.
     */
    private InboxViewModel viewModel;

    /**
     * The InboxFilterAdapter for the displayed filters.
     */
    private InboxFilterAdapter filters;

    /**
     * The central InboxMessageAdapter for the displayed messages.
     */
    private InboxMessageAdapter inbox;

    /**
     * A bottom sheet fragment for displaying the message export status and results.
     */
    private final ExportSheetFragment export = new ExportSheetFragment();

    /**
     * Helps to track selection for messages. Allows for multi-select for deletion and/or exports.
     */
    private SelectionTracker<String> tracker;

    /**
     * A BroadcastReceiver to listen for notification broadcasts and trigger a refresh.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Field initialisers run before onCreate, so viewModel may still be null when a broadcast
        // arrives; the null check below covers that.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                InboxModule.debug(TAG, "onBroadcast", "Received Broadcast");
                // The action compared here is the one added to the IntentFilter in onResume;
                // calling equalsIgnoreCase on the literal returns false for a null action instead
                // of throwing.
                if ("com.garbezo.broadcast.NOTIFICATION".equalsIgnoreCase(intent.getAction())) {
                    InboxModule.debug(TAG, "onNotification", "Refresh Inbox Messages");

                    if (viewModel != null) {
                        viewModel.refresh();
                    }
                }
            }
        }
    };


    /**
     * A composite for registering multiple disposables from RxJava/RxBinding.
     */
    private CompositeDisposable disposable;

    /** Keeps the list at its top as messages arrive; registered by bind(), removed with the view. */
    private RecyclerView.AdapterDataObserver scroller;

    @Override
     public void onCreate(final Bundle savedInstanceState) {
        // The disposable is created once per fragment, not per view: onDestroyView only clears it
        // so that bind() can add to it again, and onDestroy disposes it for good.
        super.onCreate(savedInstanceState);
        disposable = new CompositeDisposable();

        viewModel = new ViewModelProvider(this).get(InboxViewModel.class);
        // getActivity() scopes AppModuleViewModel to the host activity, so this is the same
        // instance any other owner in that activity receives from its ViewModelProvider.
        viewModel.bind(new ViewModelProvider(getActivity()).get(AppModuleViewModel.class));

        // The fragment itself, not its view lifecycle owner, is the LifecycleOwner, so this
        // observer stays registered across view recreation; events whose isHandled() returns true
        // are skipped.
        viewModel.search().observe(this, event -> {
            if (event != null && !event.isHandled()) {
                SearchResult result = event.getEvent();
                if (result != null) {
                    // The search term later decides whether the list stays on screen after a
                    // failure: a non-blank term keeps it even when there are no messages.
                    final String term = result.getTerm();
                    // Close any open banners or other controls and then assign result appropriately
                    binding.exception.setVisibility(View.GONE);
                    binding.banner.setVisibility(View.GONE);
                    // Every result stops the pull-to-refresh spinner and hides the search
                    // placeholder; the placeholder is shown again below only for an empty,
                    // still-pending search.
                    binding.refresh.setRefreshing(false);

                    binding.search.container.setVisibility(View.GONE);
                    // A pending result leaves the progress indicator visible, so it disappears
                    // only once a result with getPending() false arrives.
                    if ( !result.getPending() ) {
                        binding.refreshing.setVisibility(View.GONE);
                    }

                    // Non-empty results reveal the content straight away; empty results leave it
                    // alone here, and the search branch below decides between the placeholder and
                    // the empty state.
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        binding.content.setVisibility(View.VISIBLE);
                        binding.inboxEmpty.content.setVisibility(View.GONE);
                    }

                    // The load branch only switches views on and off; adapter data is replaced
                    // only in the search branch below.
                    if (result instanceof LoadResult) {
                        InboxModule.debug(TAG, "onLoadMessages", "Exception: " + result.getException());
                        if (result.getException() != null) {
                            InboxModule.debug(TAG, "(getMessages) Exception: " + result.getException().toString() + " Messages: " + inbox.getItemCount());
                            binding.banner.setVisibility(View.GONE);
                            binding.exception.setVisibility(View.GONE);
                            binding.inboxEmpty.content.setVisibility(View.GONE);
                            // && binds tighter than ||, so this reads as (adapter has items) or
                            // (term is not blank). Example: a failed load with 5 messages already
                            // listed keeps the list and shows the banner over it; with 0 messages
                            // and an empty term the list is hidden and the full exception view is
                            // shown.
                            if (inbox != null && inbox.getItemCount() != 0 || term != null && !term.trim().equalsIgnoreCase("")) {
                                binding.inbox.setVisibility(View.VISIBLE);
                                binding.banner.setVisibility(View.VISIBLE);
                            } else {
                                binding.inbox.setVisibility(View.GONE);
                                binding.exception.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Success. Dismiss Banners and display messages.
                            binding.banner.setVisibility(View.GONE);
                            binding.exception.setVisibility(View.GONE);
                            binding.inbox.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Search and filter results arrive here; on success they replace the
                        // contents of both the filter row and the message list.
                        InboxModule.debug(TAG, "onSearch", "Search: " + result.getTerm() + " Exception: " + result.getException());
                        final List<InboxMessage> results = result.getResults();

                        if (result.getException() == null) {
                            // Display Success
                            binding.filters.post(() -> filters.updateData(results));
                            binding.inbox.post(() -> {
                                // Visibility is decided inside the posted runnable, after
                                // updateData, so getItemCount reflects the new data. Example: 0
                                // matches while pending shows the search placeholder; 0 matches
                                // with nothing pending shows the empty-inbox view.
                                inbox.updateData(results, result.getFilter());
                                if (inbox.getItemCount() == 0) {
                                    if (result.getPending()) {
                                        binding.search.container.setVisibility(View.VISIBLE);
                                    } else {
                                        binding.content.setVisibility(View.GONE);
                                        binding.inboxEmpty.content.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    binding.content.setVisibility(View.VISIBLE);
                                    binding.inboxEmpty.content.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Display Error/Retry Message
                            InboxModule.debug(TAG, "[Search] Exception: " + result.getException().toString() + " Search: " + result);
                            // Unlike the load branch, a search error shows the exception view in
                            // both cases and hides the banner; results or a non-blank term only
                            // decide whether the list stays visible behind it.
                            if (results != null && results.size() != 0 || term != null && !term.trim().equalsIgnoreCase("")) {
                                binding.inbox.setVisibility(View.VISIBLE);
                                binding.exception.setVisibility(View.VISIBLE);
                                binding.banner.setVisibility(View.GONE);
                            } else {
                                binding.inbox.setVisibility(View.GONE);
                                binding.banner.setVisibility(View.GONE);
                                binding.exception.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        // An export result clears any multi-selection and dismisses the progress sheet before the
        // share chooser opens.
        viewModel.export().observe(this, event -> {
            if (event != null && !event.isHandled()) {
                final ExportResult result = event.getEvent();
                if (binding != null) {
                    try {
                        InboxModule.debug(TAG, "(onExport) Dismiss Progress Banner");
                        if (tracker != null) {
                            tracker.clearSelection();
                        }

                        export.dismiss();
                        if (getContext() != null) {
                            // The file is looked up by the result's filename in the application's
                            // internal files directory, so sharing works only if the export wrote
                            // the file there.
                            final File file = new File(getContext().getApplicationContext().getFilesDir(), result.getFilename());
                            // The authority is the package name plus ".fileprovider" and has to
                            // match a FileProvider declared for the app; if it does not,
                            // getUriForFile throws and the catch below only logs it.
                            final Uri path = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);
                            if (path != null && getActivity() != null && getActivity().getContentResolver() != null) {
                                final Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                // The read-URI grant lets whichever app is picked in the chooser
                                // read the content URI without any file permission.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, path);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Inbox Export");
                                startActivity(Intent.createChooser(intent, "Share Inbox Export"));
                            }
                        }
                    } catch (final Exception any) {
                        InboxModule.debug(TAG, "(onExport) Exception: " + any);
                    }
                }
            }
        });
        // The delete observer only logs success or failure and changes nothing on screen.
        viewModel.delete().observe(this, event -> {
            if (event != null && !event.isHandled()) {
                final DeleteMessagesResult result = event.getEvent();
                if (binding != null) {
                    if (result.getException() == null) {
                        InboxModule.debug(TAG, "onDeleteMessages", "Messages Deleted Successfully. ");
                    } else {
                        InboxModule.debug(TAG, "onDeleteMessages", "Failed to Delete Messages - Exception: " + result.getException());
                    }
                }
            }
        });

        // The filter adapter starts from the ViewModel's current filter and its list of filters.
        // Picking one shows the progress indicator and re-runs the search with that filter, and
        // the result returns through the search observer.
        filters = new InboxFilterAdapter(viewModel.getFilter(), viewModel.getFilters());
        filters.setOnFilterListener((position, filter) -> {
            if (binding != null && viewModel != null) {
                InboxModule.debug(TAG, "Filter Selected: " + filter);
                binding.refreshing.setVisibility(View.VISIBLE);
                viewModel.search(filter);
            }
        });

        inbox = new InboxMessageAdapter();
        // The dismiss listener hands a single message guid to the ViewModel for deletion.
        inbox.setOnDismissListener(guid -> {
            if (viewModel != null) {
                viewModel.delete(guid);
            }
        });
    }


    // =============================================================================================
    //  Lifecycle Events
    // =============================================================================================


    @Override
    public void onResume() {
        // Registration lives between onResume and onPause, so no refresh is triggered while the
        // fragment is paused; it is skipped when UIHelper.isFinishingOrNull reports true for the
        // activity.
        super.onResume();
        if (!UIHelper.isFinishingOrNull(getActivity())) {
            InboxModule.debug(TAG, "registerBroadcastReceiver", "Register Broadcast Receiver");
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.garbezo.broadcast.NOTIFICATION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // If onResume skipped registration, LocalBroadcastManager finds no entry for the
            // receiver and returns without doing anything.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapters and disposable outlive the view; bind() adds these again for a new view.
        inbox.unregisterAdapterDataObserver(scroller);
        // clear() disposes the search subscription but leaves the composite usable for the next
        // bind(); dispose() in onDestroy would make it drop anything added later.
        disposable.clear();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we clean up the composite disposable if not already done.
        if (disposable != null && !disposable.isDisposed()) {
            // After dispose(), any disposable added to this composite is disposed immediately.
            disposable.dispose();
        }
    }


    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both the observers registered in onCreate and everything set up in bind() write to this
        // binding.
        binding = FragmentInboxBinding.inflate(inflater);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(final @NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bind() needs the inflated binding, so it runs here and not in onCreate.
        bind();
    }


    // =============================================================================================
    //  Bind UI
    // =============================================================================================


    private void showContextMenu(final View view) {
        // Items are dispatched by comparing their titles, ignoring case, with string resources
        // rather than by menu id, so an item in menu_inbox does something only if its title equals
        // one of these strings.
        InboxModule.debug(TAG, "Show Searchbar Context Menu");

        try {
            if (getContext() != null) {
                final PopupMenu popup = new PopupMenu(getContext(), view, GravityCompat.END);
                final Menu menu = popup.getMenu();

                // Setup Menu with content from XML file.
                final MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_inbox, menu);
                popup.show();

                // Attaching the listener after show() still works, because clicks can only happen
                // once the popup is on screen.
                popup.setOnMenuItemClickListener(item -> {
                    if (item != null && item.getTitle() != null) {
                        String title = item.getTitle().toString();
                        InboxModule.debug(TAG, "[ContextMenu](onItemClicked): " + title);
                        if (getContext().getResources().getString(R.string.inbox_read_all).equalsIgnoreCase(title)) {
                            markAsRead();
                        } else if (getContext().getResources().getString(R.string.inbox_export).equalsIgnoreCase(title)) {
                            export();
                        } else if (getContext().getResources().getString(R.string.inbox_delete_all).equalsIgnoreCase(title)) {
                            delete();
                        }
                    }
                    // Every click is reported as handled, including one whose title matches none
                    // of the strings.
                    return true;
                });
            }
        } catch (final Exception any) {
            InboxModule.debug(TAG, "[ShowContextMenu] Exception: " + any);
        }
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_inbox_action_bar, menu);
    }


    // =============================================================================================
    //  Event Listeners and Actions
    // =============================================================================================


    private void closeKeyboard() {
        try {
            // getActivity() is null once the fragment is detached; the resulting exception, like
            // any other here, is swallowed.
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            // When nothing has focus, a new unattached View is created so getWindowToken() has
            // something to call; that view's token is null.
            imm.hideSoftInputFromWindow(( (view == null) ? new View(getActivity()) : view).getWindowToken(), 0);
        } catch (final Exception any) {
            // Ignored.
        }
    }


    private void bind() {
        if (binding != null) {

            // bind() runs for each new view, so the layout managers and the item decoration are
            // set on the new RecyclerViews each time.
            binding.filters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            binding.filters.setAdapter(filters);
            binding.filters.addItemDecoration(new HorizontalSpaceItemDecorator(8));

            final LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            binding.inbox.setLayoutManager(manager);
            // The adapter has to be set before the SelectionTracker is built below, because the
            // builder reads the RecyclerView's adapter.
            binding.inbox.setAdapter(inbox);

            // The observer is kept in scroller so that onDestroyView can remove it from the
            // adapter, which outlives the view; otherwise old observers would stay attached with
            // the layout manager of the destroyed view.
            inbox.registerAdapterDataObserver(scroller = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(final int start, final int total) {
                    super.onItemRangeInserted(start, total);
                    // Only insertions at position 0 matter. If the first fully visible item was
                    // position 0 (user at the top), the list jumps back to the top so the new
                    // messages show; if the user has scrolled, e.g. to first fully visible 12, the
                    // position is left alone.
                    if (start == 0) {
                        // If the first item is visible to the user...
                        if (start == manager.findFirstCompletelyVisibleItemPosition()) {
                            manager.scrollToPosition(0);
                        }
                    }
                }
            });

            if (getContext() != null) {
                // The swipe controller gets both the context and the message adapter; without a
                // context no swipe handling is attached.
                final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new InboxMessageSwipeController(getContext(), inbox));
                itemTouchHelper.attachToRecyclerView(binding.inbox);
            }

            // Setup Selection Tracker
            tracker = new SelectionTracker.Builder<>(
                    "message-selection",
                    binding.inbox,
                    new InboxMessageKeyProvider(inbox),
                    new InboxMessageItemLookup(binding.inbox),
                    StorageStrategy.createStringStorage()).build();

            // The tracker just built uses String keys from the key provider, which matches the
            // string storage strategy. This observer swaps the search bar for the selection action
            // bar while anything is selected: with 3 selected, the search bar becomes INVISIBLE
            // (keeping its space), the action bar shows, the filter row is tinted and the label is
            // formatted with 3.
            tracker.addObserver(new SelectionTracker.SelectionObserver<String>() {
                @Override
                public void onSelectionChanged() {
                    super.onSelectionChanged();

                    if (getContext() != null) {
                        // Get Selected Items
                        closeKeyboard();
                        final int selected = tracker.getSelection().size();
                        if (selected > 0) {
                            binding.searchBar.setVisibility(View.INVISIBLE);
                            binding.actionBar.setVisibility(View.VISIBLE);
                            binding.filterContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mtrl_action_banner));
                            binding.selected.setText(getString(R.string.inbox_selected, selected));
                        } else {
                            binding.selected.setText("");
                            binding.searchBar.setVisibility(View.VISIBLE);
                            binding.actionBar.setVisibility(View.GONE);
                            binding.filterContainer.setBackground(null);
                        }
                    }
                }
            });
            inbox.setTracker(tracker);
            // A tap opens InboxMessageActivity with the message put in the intent as an extra,
            // which compiles only because InboxMessage is Parcelable or Serializable.
            inbox.setOnClickListener((View v, InboxMessage message) -> {
                final Intent intent = new Intent(getActivity(), InboxMessageActivity.class);
                intent.putExtra(InboxMessageActivity.MESSAGE_EXTRA, message);
                startActivity(intent);
            });

            binding.searchBarContainer.setEndIconOnClickListener(this::showContextMenu);

            // Enter on key-down only closes the keyboard and consumes the key; searching is driven
            // by text changes below, not by Enter.
            binding.searchBar.setOnKeyListener((view, keyCode, keyEvent) -> {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && getActivity() != null) {
                    closeKeyboard();
                    return true;
                }
                return false;
            });

            // textChanges emits the current text as soon as it is subscribed, so each bind() runs
            // one search with whatever the field holds. debounce emits on a background scheduler,
            // hence observeOn(mainThread) before the views are touched. Example: typing "door"
            // quickly gives a single search for "door" 300 ms after the last keystroke.
            disposable.add(RxTextView.textChanges(binding.searchBar)
                    .debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(search -> {
                        if (viewModel != null && binding != null) {
                            try {
                                InboxModule.debug(TAG, "onUserSearch", "Search: " + search);
                                binding.refreshing.setVisibility(View.VISIBLE);
                                viewModel.search(search.toString());
                            } catch (final Exception any) {
                                InboxModule.debug(TAG, "(onSearch) Exception: " + any);
                            }
                        }
                    }, error -> {
                        // Do nothing
                    }));

            // Retry hides the content, exception and banner views and shows the search
            // placeholder, which the search observer hides again when the refreshed result
            // arrives.
            binding.retry.setOnClickListener(v -> {
                if (binding != null) {
                    InboxModule.debug(TAG, "retry", "Refresh Messages");
                    binding.content.setVisibility(View.GONE);
                    binding.exception.setVisibility(View.GONE);
                    binding.banner.setVisibility(View.GONE);

                    binding.search.container.setVisibility(View.VISIBLE);
                    refresh();
                }
            });
            // Clearing the selection fires onSelectionChanged, which brings back the search bar.
            binding.actionClearSelection.setOnClickListener(v -> {
                if (tracker != null) {
                    tracker.clearSelection();
                }
            });
            binding.actionDelete.setOnClickListener(v -> {
                if (tracker != null) {
                    // copySelection takes a snapshot, so later selection changes do not alter what
                    // the confirmation dialog deletes.
                    final MutableSelection<String> selection = new MutableSelection<>();
                    tracker.copySelection(selection);
                    delete(selection);
                }
            });
            // Pull-to-refresh goes through the same refresh() used by the retry button.
            binding.refresh.setOnRefreshListener(this::refresh);
        }
    }


    private void refresh() {
        if ( binding != null && viewModel != null ) {
            // The swipe spinner is stopped at once and the refreshing indicator takes over; the
            // search observer hides that indicator when a non-pending result arrives.
            binding.refresh.setRefreshing(false);
            binding.refreshing.setVisibility(View.VISIBLE);
            viewModel.refresh();
        }
    }


    /**
     * The filename is fetched once and given both to the sheet's arguments and to the ViewModel,
     * so the progress sheet and the export refer to the same file; the export observer dismisses
     * the sheet.
     */
    private void export(final Selection<String> selection) {
        if (selection != null && viewModel != null) {
            InboxModule.debug(TAG, "(onExport) Export: " + selection.size());
            final String filename = viewModel.getExportFilename();

            final Bundle bundle = new Bundle();
            bundle.putString(ExportSheetFragment.BUNDLE_FILENAME_EXTRA, filename);
            bundle.putInt(ExportSheetFragment.BUNDLE_MESSAGES_EXTRA, selection.size());

            // setStyle has to come before show(), because the DialogFragment uses it when the
            // dialog is created.
            export.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_MaterialComponents_BottomSheetDialog);
            export.setArguments(bundle);
            // The sheet cannot be cancelled by the user, so it stays until the export observer
            // dismisses it.
            export.setCancelable(false);

            // The same ExportSheetFragment instance is reused for each export, with its arguments
            // replaced before every show.
            export.show(getParentFragmentManager(), "ExportActionSheet");
            viewModel.export(filename, selection);
        }
    }


    private void export() {
        if (inbox != null && viewModel != null) {
            // Exports without a selection argument; the count given to the sheet is the adapter's
            // current item count.
            final String filename = viewModel.getExportFilename();
            InboxModule.debug(TAG, "(onExport) Export: " + inbox.getItemCount());
            final Bundle bundle = new Bundle();
            bundle.putString(ExportSheetFragment.BUNDLE_FILENAME_EXTRA, filename);
            bundle.putInt(ExportSheetFragment.BUNDLE_MESSAGES_EXTRA, inbox.getItemCount());
            export.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_MaterialComponents_BottomSheetDialog);
            export.setArguments(bundle);
            export.setCancelable(false);
            export.show(getParentFragmentManager(), "ExportActionSheet");
            viewModel.export(filename);
        }
    }


    /**
     * Asks for confirmation before deleting everything; the dialog shows the adapter's current
     * item count, but OK calls deleteAll() with no arguments.
     */
    private void delete() {
        if (inbox != null) {
            InboxModule.debug(TAG, "(onDelete) Delete: " + inbox.getItemCount());
            if (getContext() != null) {
                try {
                    final MaterialAlertDialogBuilder confirmation = new MaterialAlertDialogBuilder(
                            getContext(), R.style.ThemeOverlay_App_MaterialAlertDialog);
                    confirmation.setTitle(getString(R.string.inbox_delete_all))
                            .setMessage(getString(R.string.inbox_delete_all_confirmation, inbox.getItemCount()))
                            .setIcon(R.drawable.ic_dialog_delete_48)
                            .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {
                                if (inbox != null) {
                                    InboxModule.debug(TAG, "(onDeleteAll) Delete All: " + inbox.getItemCount());
                                    if (viewModel != null) {
                                        viewModel.deleteAll();
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss())
                            .show();
                } catch (final Exception any) {
                    InboxModule.debug(TAG, "(onDeleteAll) Exception: " + any);
                }
            }
        }
    }


    private void delete(final Selection<String> selection) {
        // An empty or null selection does nothing. This dialog has no cancel button; as an
        // AlertDialog it is cancelable by default, so back or a tap outside closes it without
        // deleting.
        if (selection != null && selection.size() > 0) {
            if (getContext() != null) {
                try {
                    final MaterialAlertDialogBuilder confirmation = new MaterialAlertDialogBuilder(
                            getContext(), R.style.ThemeOverlay_App_MaterialAlertDialog);
                    // The message reuses the delete-all confirmation string, formatted with the
                    // number of selected messages.
                    confirmation.setTitle(getString(R.string.inbox_delete))
                            .setMessage(getString(R.string.inbox_delete_all_confirmation, selection.size()))
                            .setIcon(R.drawable.ic_dialog_delete_48)
                            .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) ->  {
                                // Deletes only the keys captured in the snapshot taken when the
                                // delete action was tapped.
                                viewModel.delete(selection);
                            })
                            .show();
                } catch (final Exception any) {
                    InboxModule.debug(TAG, "(onDeleteAll) Exception: " + any);
                }
            }
        }
    }


    /**
     * Marks messages read through the ViewModel with no arguments; the adapter's item count is
     * only used for logging.
     */
    private void markAsRead() {
        if (inbox != null) {
            InboxModule.debug(TAG, "(onMarkAsRead) MarkAsRead: " + inbox.getItemCount());
            if (viewModel != null) {
                viewModel.markAsRead();
            }
        }
    }
}
