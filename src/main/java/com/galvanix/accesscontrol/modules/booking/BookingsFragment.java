/*
 * Runs the booking screen: a vertical list of booking channels and a horizontal strip of existing
 * booking pins backed by a live Realm query. onCreate builds the view model, the channel adapter
 * and the pins adapter, and onCreateView then plugs those adapters into the inflated binding, so
 * onCreate must have run first. Wizard results go through wizardLauncher into the view model's
 * requestBooking, and the outcome comes back through the onVisitorBooking observer, which shows a
 * group dialog, a share sheet or an error dialog. fetchQuickBookings reloads pins into Realm on
 * resume, on pull-to-refresh, after a pin deletion and after each booking request, and the Realm
 * change listener then recomputes pin and toolbar visibility.
 */
package com.galvanix.accesscontrol.modules.booking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.annimon.stream.Optional;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.api.booking.results.RequestBookingResult;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.BookingsBinding;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingChannelAdapter;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingPinsAdapter;
import com.galvanix.accesscontrol.modules.booking.channels.AdvancedBooking;
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.channels.DeliveryAndCollectionBooking;
import com.galvanix.accesscontrol.modules.booking.channels.FutureBooking;
import com.galvanix.accesscontrol.modules.booking.channels.GroupBooking;
import com.galvanix.accesscontrol.modules.booking.channels.InviteViaContact;
import com.galvanix.accesscontrol.modules.booking.channels.InviteViaNumber;
import com.galvanix.accesscontrol.modules.booking.channels.PurposeOfVisitBooking;
import com.galvanix.accesscontrol.modules.booking.channels.RegularsBooking;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.model.BookingViewModel;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.accesscontrol.modules.booking.repositories.RealmBookingDataSource;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.BookingException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.ExpiredUserException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.NetworkException;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardContract;
import com.galvanix.accesscontrol.utils.OnActionCallback;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.accesscontrol.modules.inbox.lib.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.contactpicker.contact.ContactDescription;
import com.garbezo.contactpicker.contact.ContactSortOrder;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.garbezo.contactpicker.picture.ContactPictureType;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Booking Fragment for the Booking screen that displays a list of booking options,
 * and handles onClick for each option selected.
 */
public class BookingsFragment extends Fragment {
    /**
     * Used as the log tag, as the Crashlytics tab key value and as the transaction tag when the
     * pins dialog is shown.
     */
    public static final String TAG = "BookingsFragment";

    private static boolean DBG_ROW = false;

    // Flag to check if the requested booking is for a group of visitors.
    public boolean isGroupBooking = false;

    /**
     * Opened in onCreate and closed in onDestroy; the pins query results are only usable while
     * this instance stays open.
     */
    private Realm realm;
    /**
     * Set in onCreateView and nulled in onDestroy; callbacks that may arrive after destruction
     * check it for null before touching views.
     */
    private BookingsBinding binding;

    private BookingChannelAdapter mBookingChannelAdapter;
    private BookingPinsAdapter mBookingPinsAdapter;
    private BookingViewModel mViewModel;
    /**
     * The last channel clicked, kept so that onActivityResult can replay its click after the
     * passcode screen returns RESULT_OK.
     */
    private BookingChannel mActive;

    /**
     * The in-flight pin refresh; fetchQuickBookings disposes the previous one before starting
     * another, so at most one refresh stream is live at a time.
     */
    private Disposable mRefreshRequest;
    private CompositeDisposable mDisposable;

    /**
     * Live Realm results, sorted newest first, shared with mBookingPinsAdapter so that writes made
     * by a refresh show up without querying again.
     */
    private RealmResults<BookingPin> pins;


    // download task to manage user manual
    static DownloadHelper.PDFDownloadTask downloadTask;

    /**
     * Shown when a booking request is subscribed to, dismissed when it terminates and dismissed
     * again when the result event reaches the observer.
     */
    private ProgressDialog mCreateBookingDialog;

    /**
     * registerForActivityResult has to be called before the fragment is created, which is why this
     * is a field initializer; the wizard-based channels receive the launcher in onCreate.
     */
    ActivityResultLauncher<BookingWizard> wizardLauncher = registerForActivityResult(
            new BookingWizardContract(),
            new ActivityResultCallback<Booking>() {
                @Override
                public void onActivityResult(Booking booking) {
                    // When the wizard hands back no booking, no request is sent and nothing is
                    // shown.
                    if (booking != null) {
                        try {
                            Log.d(TAG, "Booking: " + booking.toString());

                            if (mViewModel != null) {
                                // The subscription is added to the view model's disposables, so
                                // its lifetime follows the view model rather than this fragment's
                                // view.
                                mViewModel.disposables.add(mViewModel
                                        .requestBooking(booking)
                                        .doOnSubscribe(disposable -> {
                                            if (mCreateBookingDialog != null) {
                                                mCreateBookingDialog.show();
                                            }
                                        })
                                        .doOnTerminate(() -> {
                                            // Runs after both success and error: the progress
                                            // dialog is dismissed and pins are refetched so a
                                            // newly created pin appears; any failure here is
                                            // swallowed so it cannot disturb the result delivery
                                            // below.
                                            try {
                                                if (mCreateBookingDialog != null) {
                                                    mCreateBookingDialog.dismiss();
                                                }

                                                fetchQuickBookings();
                                            } catch (Exception e) {
                                                // ignore
                                            }
                                        })
                                        .subscribe((result, ex) -> {
                                            // Errors are wrapped into a RequestBookingResult
                                            // together with the booking and the exception, so the
                                            // onVisitorBooking observer handles success and
                                            // failure through a single event path.
                                            if (mViewModel != null) {
                                                if (ex != null) {
                                                    mViewModel.onBooking(new RequestBookingResult(booking, ex));
                                                }
                                                else {
                                                    mViewModel.onBooking(result);
                                                }
                                            }
                                        }));
                            }
                        } catch (Exception ex) {
                            // Reached only when building or subscribing to the request throws
                            // synchronously; the failure is logged, sent to Crashlytics and
                            // reported with a snackbar.
                            String message = "[WizardLauncher][RequestingBooking] Exception: " + ex.toString();
                            Log.e(TAG, message);
                            Crashlytics.getInstance().log(message);
                            Crashlytics.getInstance().recordException(ex);
                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Request Booking. Please try again.");
                        }
                    }
                }
            }
    );

    /**
     * Shows a dialog for a failed booking: a ServerMessageException shows only the server message,
     * any other exception also appends booking.toString() for diagnosis. When booking is null the
     * failure is only logged and reported, with no dialog. If building or showing the dialog
     * throws, a generic snackbar is shown instead.
     */
    private void onBookingException(Booking booking, Throwable ex) {
        try {
            Log.e(TAG, "Exception: " + ex.toString());
            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Booking", ex.toString());
            if (ex instanceof ServerMessageException) {
                if (booking != null) {
                    new ActionDialog.Builder(getActivity())
                            .setTitle("Exception")
                            .setMessage("Unable to Create Booking\n\nMessage: " + ex.getMessage())
                            .setPrimaryAction(new ActionDialogButton("Ok", new OnActionCallback() {
                                @Override
                                public void onClick(DialogFragment fragment, View view) {
                                    fragment.dismiss();
                                }
                            }))
                            .create()
                            .show();
                }
            }
            else {
                if (booking != null) {
                    new ActionDialog.Builder(getActivity())
                            .setTitle("Exception")
                            .setMessage("Unable to Create Booking\nMessage: " + ex.getMessage() + "\n\n" + booking.toString())
                            .setPrimaryAction(new ActionDialogButton("Ok", new OnActionCallback() {
                                @Override
                                public void onClick(DialogFragment fragment, View view) {
                                    fragment.dismiss();
                                }
                            }))
                            .create()
                            .show();
                }
            }
        } catch (Exception ex2) {
            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Process Booking. Please try again");
        }
    }



    /**
     * Builds everything the view needs before onCreateView: the view model and its observer, the
     * progress dialog, the channel adapter with its click handling, and the Realm pin query with
     * its adapter. Any exception is logged and recorded, which can leave later members such as the
     * adapters null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mViewModel = ViewModelProviders.of(this).get(BookingViewModel.class);

            // The fragment itself is the lifecycle owner, so results are delivered while the
            // fragment is at least started, including ones posted while it was stopped. Results
            // that report themselves as handled are skipped.
            mViewModel.onVisitorBooking.observe(
                    this,
                    result -> {
                        // Dismissed before any checks so the progress dialog never stays up,
                        // whatever the outcome.
                        mCreateBookingDialog.dismiss();

                        if (result != null && !result.isHandled()) {
                            RequestBookingResult value = result.getEvent();
                            if (value != null) {
                                if (value.getException() == null) {
                                    try {
                                        final String message = value.getMessage();
                                        final Booking booking = value.getBooking();
                                        // A booking with no contact list or with a count other
                                        // than one gets a plain message dialog; exactly one
                                        // contact opens the share sheet for that contact's number.
                                        // For example, three invited visitors produce the dialog
                                        // and a single visitor produces the share sheet.
                                        if (booking.getContacts() == null ||
                                                booking.getContacts().size() != 1) {
                                            new ActionDialog.Builder(getActivity())
                                                    .setTitle("Group Booking")
                                                    .setMessage("" + message)
                                                    .setPrimaryAction(new ActionDialogButton("Ok", new OnActionCallback() {
                                                        @Override
                                                        public void onClick(DialogFragment fragment, View view) {
                                                            fragment.dismiss();
                                                        }
                                                    }))
                                                    .create()
                                                    .show();
                                        } else {
                                            final Contact contact = booking.getContacts().get(0);
                                            final String phone = contact.mContactNumber;
                                            final FragmentManager manager = getActivity().getSupportFragmentManager();
                                            ShareManager.showShareViaActionSheet(manager, phone, message);
                                        }
                                    } catch (Exception ex) {
                                        // Failures while presenting a successful result go through
                                        // the same error dialog path as a failed request.
                                        onBookingException(value.getBooking(), ex);
                                    }
                                } else {
                                    onBookingException(value.getBooking(), value.getException());
                                }
                            } else {
                                // A non-handled event with no payload is logged as an invalid
                                // result and reported with a snackbar.
                                LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Booking", "Invalid Result");
                                SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Process Booking. Please try again");
                            }
                        }
                    });


            // Created here; booking requests only start from channel clicks, which happen after
            // onCreate finishes.
            mCreateBookingDialog = new ProgressDialog(getActivity())
                    .setTitle("Requesting Invite")
                    .setMessage("Please wait while we process your invite...");

            // Channels are registered in this sequence: four fixed channels, then one per purpose
            // of visit, then group, regulars and advanced; only the wizard-based channels receive
            // wizardLauncher.
            mBookingChannelAdapter = new BookingChannelAdapter(getActivity());
            mBookingChannelAdapter.register(new InviteViaContact(this, wizardLauncher))
                    .register(new InviteViaNumber(this, wizardLauncher))
                    .register(new FutureBooking(this, wizardLauncher))
                    .register(new DeliveryAndCollectionBooking(this));


            /*
            Displays each (Purpose of Booking) Item in the list.
             */

            for (LookupItemContract purpose : LookupItemRepository.getPurposesOfVisit()) {
                // The description stays empty when the purpose has no tag info or its title is
                // null or empty.
                String channelDescription = "";

                if (purpose.getTagInfo() != null &&
                        !StringHelper.isNullOrEmpty(purpose.getTagInfo().title)) {
                    channelDescription = purpose.getTagInfo().title;
                }

                Log.d(TAG, "Channel: " + purpose.realmGet$Name() +
                        "Channel Description: " + channelDescription);

                // The purpose with code ShortTermRental becomes an AdvancedBooking set to that
                // purpose; every other purpose becomes a PurposeOfVisitBooking. A further
                // AdvancedBooking without a purpose is registered after this loop.
                if ("ShortTermRental".equals(purpose.realmGet$Code())) {
                    mBookingChannelAdapter.register(
                            new AdvancedBooking(this)
                                    .setPurposeOfBooking(
                                            purpose.realmGet$Code(),
                                            purpose.realmGet$Name(),
                                            channelDescription));
                } else {
                    mBookingChannelAdapter.register(
                            new PurposeOfVisitBooking(this)
                                    .setPurposeOfBooking(
                                            purpose.realmGet$Code(),
                                            purpose.realmGet$Name(),
                                            channelDescription));
                }
            }

            mBookingChannelAdapter.register(new GroupBooking(this, wizardLauncher))
                    .register(new RegularsBooking(this))
                    .register(new AdvancedBooking(this));

            // Click listener that updates depending on what kind of booking was clicked.
            mBookingChannelAdapter.setOnClickListener((channel, holder) -> {
                // Stored before any authentication so the click can be replayed from
                // onActivityResult.
                mActive = channel;

                try {
                    if (!UIHelper.isFinishingOrNull(getActivity())) {

                        // With the passcode switch on, the channel's own click is deferred until
                        // authentication reports success; a failed result does nothing.
                        if (AppData.getInstance().getPasscodeSwitch()) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                AuthHelper.launchAuthenticationProcess(
                                        this,
                                        new AuthHelper.AuthenticationCallbacks() {
                                            @Override
                                            public void onAuthenticationComplete(boolean result) {
                                                if (result) {
                                                    // A new BookingConfig is built from AppData on every
                                                    // click, so each channel reads the settings current
                                                    // at that moment.
                                                    channel.onClick(holder.getViewAnchor(),
                                                            new BookingConfig(AppData.getInstance()));
                                                }
                                            }

                                            @Override
                                            public void onAuthenticationError(Exception ex) {

                                            }
                                        });
                            }

                        } else {
                            channel.onClick(holder.getViewAnchor(),
                                    new BookingConfig(AppData.getInstance()));
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions thrown from a channel's click are recorded and logged instead of
                    // crashing the list.
                    Crashlytics.getInstance().recordException(ex);
                    Log.e("BookingChannel", ex.toString());
                }
            });


            // QUICK BOOKINGS UPDATE

            realm = RealmController.getInstance().getDefaultInstance(false);
            mDisposable = new CompositeDisposable();

            // When no Realm instance is available, pins and mBookingPinsAdapter stay null;
            // onCreateView then skips the pin list setup and hides it.
            if (realm != null) {
                // Query pins not marked for deletion, newest first
                pins = realm.where(BookingPin.class)
                        .equalTo("isMarkedForDelete", false)
                        .findAll();

                // sort returns a new RealmResults, so the field is reassigned and the listener and
                // adapter attach to the sorted set. For example, pins booked at 09:00 and 11:00
                // list the 11:00 pin first.
                pins = pins.sort("BookingDateTime", Sort.DESCENDING);

                // Listens for changes in BookingPin data.
                pins.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<BookingPin>>() {
                    @Override
                    public void onChange(RealmResults<BookingPin> results, OrderedCollectionChangeSet changeSet) {
                        // The listener can fire after onDestroy has cleared the binding, so views
                        // are only touched while it exists.
                        if (binding != null && binding.pins != null) {
                            updateViewPins();
                            updateToolbar();
                        }
                    }
                });

                // Adapter that displays the booking pins.
                mBookingPinsAdapter = new BookingPinsAdapter(
                        getActivity(),
                        pins);

                // Listens for when a pin is deleted.
                mBookingPinsAdapter.setOnDelete((message) -> {
                    // A non-null message means the cancellation failed, so a snackbar is posted on
                    // the UI thread; a null message means success and the pins are refetched from
                    // the server.
                    if (message != null) {
                        getActivity().runOnUiThread(() -> {
                            if (binding != null) {
                                SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                        "Unable to Cancel Pin. Please retry",
                                        0);
                            }
                        });
                    } else {
                        fetchQuickBookings();
                    }
                });
            }

        } catch (Exception ex) {
            // Setup failures are recorded without rethrowing, so the fragment continues with
            // whatever was already initialised.
            Crashlytics.getInstance().recordException(ex);
            Log.e(TAG, "Exception: " + ex.toString());
        }
    }

    /**
     * Inflates the layout and attaches the adapters created in onCreate; the pin list is only
     * wired up when onCreate managed to build its adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BookingsBinding.inflate(inflater);
        // Called here, before onResume reaches fetchQuickBookings, which reads
        // BookingManager.getBookingTypes().
        BookingManager.init(inflater.getContext());

        // Booking Channels
        binding.channels.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.channels.setAdapter(mBookingChannelAdapter);

        if (mBookingPinsAdapter != null) {
            LinearLayoutManager layoutPins = new LinearLayoutManager(getActivity());
            layoutPins.setOrientation(RecyclerView.HORIZONTAL);

            binding.pins.setLayoutManager(layoutPins);
            binding.pins.setAdapter(mBookingPinsAdapter);
            // Turns off item change animations for the pin strip.
            binding.pins.setItemAnimator(null);
        }

        // Initial visibility depends only on the pin count; onResume then recomputes it through
        // updateViewPins and updateToolbar, which also take the user manual into account.
        if (pins != null && pins.size() > 0) {
            binding.toolbar.setVisibility(View.VISIBLE);
            binding.pins.setVisibility(View.VISIBLE);
        } else {
            binding.toolbar.setVisibility(View.GONE);
            binding.pins.setVisibility(View.GONE);
        }

        // Apply colour scheme to refresh indicator
        binding.refresher.setColorSchemeColors(
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.lightblue),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.lightblue));

        // Pull-to-refresh runs the same server fetch as onResume; the spinner is stopped in that
        // method's completion and error callbacks.
        binding.refresher.setOnRefreshListener(this::fetchQuickBookings);
        Utils.setBanner(getActivity(), binding.ivBanner);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (binding != null) {
            // "View all" opens BookingPinsFragment as a dialog. Showing it commits a transaction,
            // which throws IllegalStateException once state has been saved; that case is ignored
            // so the tap simply has no effect.
            binding.txViewAll.setOnClickListener(v -> {
                try {
                    BookingPinsFragment pinsFragment = new BookingPinsFragment();
                    FragmentManager manager = getActivity().getSupportFragmentManager();

                    if (manager != null) {
                        pinsFragment.show(
                                manager.beginTransaction(),
                                TAG);
                    }
                } catch (IllegalStateException ex) {
                    // ignore
                }
            });
        }
    }

    /**
     * Closing Realm here invalidates the pins results; clearing the binding makes pending
     * callbacks skip their view updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }

        binding = null;

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        // Stops a refresh still in flight so its callbacks no longer run against this fragment.
        if (mRefreshRequest != null && !mRefreshRequest.isDisposed()) {
            mRefreshRequest.dispose();
        }
    }

    /**
     * Updates the Crashlytics screen keys, recomputes pin, manual and toolbar visibility from
     * current state, then starts a refresh whose Realm writes trigger the change listener. Any
     * exception goes to ExceptionHelper.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            Crashlytics.getInstance().log(
                    Log.INFO,
                    TAG,
                    "Setting screen name: " + TAG);

            Crashlytics.getInstance().setCustomKey("CurrentSelectedTab", TAG);

            updateViewPins();
            updateUserManual();
            updateToolbar();
            fetchQuickBookings();
        } catch (Exception ex) {
            ExceptionHelper.handleException(getActivity(), ex);
        }
    }


    /**
     * Opens the system contact picker filtered to phone entries with request code 1; if launching
     * it throws, the failure is recorded and ContactPickerActivity opens instead with request code
     * 3. Both results come back through onActivityResult, which forwards them to every channel.
     */
    public void showContactPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
            startActivityForResult(intent, 1);

        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);

            Intent intent = new Intent(
                    getActivity(), ContactPickerActivity.class)
                    .putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                    .putExtra("EXTRA_SHOW_CHECK_ALL", true)
                    .putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                    .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name())
                    .putExtra("EXTRA_ONLY_CONTACTS_WITH_PHONE", true);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Every result is forwarded to all registered channels, each deciding by request code whether
     * it applies; afterwards a successful passcode authentication replays the click of mActive.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the background flag first, since returning from another activity brings the app
        // back to the foreground.
        OpenItemData.getInstance().setIsInBackground(false);
        try {
            super.onActivityResult(requestCode, resultCode, data);
            for (BookingChannel channel : mBookingChannelAdapter.getChannels()) {
                channel.onActivityResult(getContext(), requestCode, resultCode, data);
            }

            if (requestCode == AuthHelper.REQUEST_CODE_AUTHENTICATE) { // Apply User Passcode
                if (resultCode == Activity.RESULT_OK) {
                    // The passcode result is recorded, then the stored channel click is replayed
                    // with a null anchor view and a freshly built config.
                    OpenItemData.getInstance().setMobileAppPasscode("OK");
                    if (mActive != null) {
                        final BookingConfig config = new BookingConfig(AppData.getInstance());
                        mActive.onClick(null, config);
                    }
                }
            }

        } catch (Throwable th) {
            // Throwable is caught so that an error raised by any channel's result handling is
            // handed to ExceptionHelper instead of crashing.
            ExceptionHelper.handleException(getActivity(), th);
        }
    }


    /**
     * Creates a button that will allow visitors to view/download the user manual document.
     */
    private void updateUserManual() {
        // Shows the user manual button if a user manual URL is configured.
        String userManualURL = AppData.getInstance().getMobileAppAndroidUserManual();
        // The manual button is shown only when a URL is configured. A URL containing ".pdf" is
        // downloaded under a name derived from it; any other URL is opened through an ACTION_VIEW
        // intent.
        if (!StringHelper.isNullOrEmpty(userManualURL)) {
            if (binding != null) {
                binding.tvUserManual.setVisibility(View.VISIBLE);
                binding.tvUserManual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Download PDF Document
                        if (userManualURL.contains(".pdf")) {
                            String[] split;
                            String filename;

                            // The file name is the last segment after "=" when the URL has one,
                            // otherwise after "/". For example, ".../docs/User+Guide.pdf" gives
                            // "User+Guide.pdf", decoded to "User Guide.pdf", and
                            // "...?file=Manual%20v2.pdf" gives "Manual v2.pdf".
                            if (userManualURL.contains("=")) {
                                split = userManualURL.split("=");
                            } else {
                                split = userManualURL.split("/");
                            }

                            filename = split[split.length - 1];
                            try {
                                filename = URLDecoder.decode(filename, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "Could not decode file URL.", e);
                            }

                            // Decoding already turns "+" into a space, so this only affects a plus
                            // that decoding produced, such as "A%2BB.pdf" becoming "A+B.pdf" and
                            // then "A B.pdf", or a raw plus left in place when decoding failed.
                            String fileURLFormattedToFilename = filename.replace("+", " ");

                            // Downloads user manual.
                            if (PermissionHelper.isPermissionGrantedAndRequest(
                                    getActivity(),
                                    BookingsFragment.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                downloadFileFromURL(getActivity(), userManualURL, fileURLFormattedToFilename);
                            }
                        } else {
                            // Open the user manual link in a browser
                            Uri webpage = Uri.parse(userManualURL);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(webpage);
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            if (binding != null) {
                binding.tvUserManual.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Each call replaces the static downloadTask with a new task for the given URL and file name
     * before running it.
     */
    static void downloadFileFromURL(Context context, String fileURL, String filename) {
        downloadTask = new DownloadHelper.PDFDownloadTask(context);
        downloadTask.execute(fileURL, filename);
    }


    /**
     * Checks if there are any items in the BookingsPin list. If so, then it will show the portion of the
     * screen that contains the list. If there are no pins, then hide the pin list.
     */
    private void updateViewPins() {
        // Hide View If There are No items to be shown.
        if (binding != null) {
            // Visibility follows the adapter's item count, which reflects the live pins results;
            // without an adapter the pin list and "View all" link stay hidden.
            if (mBookingPinsAdapter != null && mBookingPinsAdapter.getItemCount() > 0) {
                Log.d(TAG, "Pins: " + mBookingPinsAdapter.getItemCount());
                binding.pins.setVisibility(View.VISIBLE);
                binding.txViewAll.setVisibility(View.VISIBLE);
            } else {
                binding.pins.setVisibility(View.GONE);
                binding.txViewAll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Displays the toolbar if there are any pins available or if the user manual document button should appear.
     */
    public void updateToolbar() {
        try {
            if (binding != null) {

                // The toolbar is hidden only when no manual URL is configured and there are no
                // pins; either one alone keeps it visible. Exceptions are logged and leave the
                // visibility unchanged.
                if (StringHelper.isNullOrEmpty(AppData.getInstance().getMobileAppAndroidUserManual()) &&
                        mBookingPinsAdapter.getItemCount() <= 0) {
                    binding.toolbar.setVisibility(View.GONE);
                } else {
                    binding.toolbar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not update user manual.", e);
        }
    }


    /**
     * Fetches the current booking pins for the current member and adds/updates/deletes pins as necessary.
     */
    public void fetchQuickBookings() {
        try {
            // Without a base URL no request can be made, so the user is signed out through the
            // application, provided the fragment is still attached to an activity.
            if (StringHelper.isNullOrEmpty(AppData.getInstance().getBaseUrl())) {
                Optional.ofNullable(getActivity())
                        .map(Activity::getApplication)
                        .executeIfPresent(application -> ((AccessControlApplication) application).signOut());

            } else {
                // A new repository and Realm data source are created for every fetch.
                BookingRepository repository = new BookingRepository(new RequestBooking());
                RealmBookingDataSource dataSource = new RealmBookingDataSource();

                try {
                    // requireActivity throws when the fragment is detached; that case is logged
                    // and recorded and the fetch still goes ahead.
                    requireActivity().runOnUiThread(() -> {
                        if (binding != null) {
                            binding.refresher.setRefreshing(true);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Could not set refreshing to true.", e);
                    Crashlytics.getInstance().recordException(e);
                }

                if (mRefreshRequest != null && !mRefreshRequest.isDisposed()) {
                    mRefreshRequest.dispose();
                }

                // Fetches pins for the member and the current booking types, then runs DeletePins
                // to completion before UpdatePins writes the fetched collection; the whole chain
                // is a single Completable whose observer is kept in mRefreshRequest.
                mRefreshRequest = repository.FetchBookingPins(
                                dataSource,
                                OpenItemData.getInstance().getMemberNumber(),
                                BookingManager.getBookingTypes())
                                .flatMapCompletable(collection ->
                                                repository.DeletePins(dataSource)
                                                        .andThen(repository.UpdatePins(dataSource, collection))
                                        )
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                // Only the spinner is stopped here; the refreshed pins reach the
                                // screen through the Realm change listener.
                                if (binding != null) {
                                    binding.refresher.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, e.toString());

                                try {
                                    if (binding != null) {
                                        binding.refresher.setRefreshing(false);
                                    }

                                    // Errors map to messages: BookingException and any unmatched
                                    // error show an alert with the exception message, TimeoutError
                                    // a snackbar, ExpiredUserException the expired-user support
                                    // dialog, and NetworkException or NoConnectionError the
                                    // disconnected dialog.
                                    if (e instanceof BookingException) {
                                        DialogHelper.showAlertDialog(getActivity(),
                                                getString(R.string.error),
                                                e.getMessage());

                                    } else if (e instanceof TimeoutError) {
                                        if (binding != null) {
                                            SnackbarHelper.showExceptionSnackbar(
                                                    binding.getRoot(),
                                                    "Request Timeout. Please Refresh.",
                                                    0);
                                        } else {
                                            Log.e(TAG, e.toString());
                                        }
                                    } else if (e instanceof ExpiredUserException) {
                                        // Fully qualified because the imported DialogHelper
                                        // belongs to the SDK, while this dialog is provided by the
                                        // app's own utils package.
                                        com.galvanix.accesscontrol.utils.DialogHelper
                                                .showExpiredUserSupportDialog(
                                                        getActivity(),
                                                        e.getMessage(),
                                                        getResources().getString(R.string.app_name));

                                    } else if (e instanceof NetworkException ||
                                            e instanceof NoConnectionError) {
                                        DialogHelper.showInternetDisconnected(getActivity());

                                    } else {
                                        DialogHelper.showAlertDialog(getActivity(),
                                                getString(R.string.error),
                                                e.getMessage());
                                    }
                                } catch (Exception ex) {
                                    // ignore
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            // Failures while starting the fetch, before any subscription exists, are passed to
            // ExceptionHelper.
            ExceptionHelper.handleException(getActivity(), ex);
        }
    }
}
