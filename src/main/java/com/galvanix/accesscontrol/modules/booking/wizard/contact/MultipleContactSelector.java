/*
 * A booking-wizard step that lets the user pick a group of contacts whose count must fall inside a
 * min/max range. It watches the activity-wide BookingWizardViewModel for navigation events. When
 * an event's tag matches getID, it launches the multi-contact picker, or first asks for
 * READ_CONTACTS if that is not granted. The hasShown flag makes that happen at most once per
 * instance. A result inside the range is added to the view model and moves the wizard on; an
 * out-of-range result opens a dialog to pick again or cancel; a null result cancels. The bounds
 * are carried through the constructor, the parcel and the saved instance state.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.contact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.BookingFragmentContactSelectorBinding;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardViewModel;
import com.galvanix.accesscontrol.modules.booking.wizard.ISelector;
import com.galvanix.accesscontrol.modules.booking.wizard.NavigationEvent;
import com.galvanix.accesscontrol.modules.settings.utils.SettingsHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.garbezo.openitemcore.lib.utils.UIHelper;

public class MultipleContactSelector extends Fragment implements ISelector<Contact> {

    private BookingWizardViewModel mViewModel;

    private BookingFragmentContactSelectorBinding binding;

    /**
     * Bundle keys under which onSaveInstanceState stores the bounds for onCreate to read back.
     */
    private static final String EXTRA_MAX_GROUP_SIZE = "EXTRA_MAX_GROUP_SIZE";
    private static final String EXTRA_MIN_GROUP_SIZE = "EXTRA_MIN_GROUP_SIZE";

    /**
     * Inclusive bounds on the number of picked contacts; they stay -1 when the no-argument
     * constructor is used.
     */
    private int minGroupSize = -1;
    private int maxGroupSize = -1;

    public MultipleContactSelector() {
        super();
    }

    /**
     * Stores the inclusive bounds; for example min 2 and max 5 accepts 2 to 5 picked contacts and
     * rejects 1 or 6.
     */
    public MultipleContactSelector(int min, int max) {
        super();
        this.minGroupSize = min;
        this.maxGroupSize = max;
    }

    /**
     * Reads min then max, the same order writeToParcel writes them; swapping either side would
     * swap the bounds.
     */
    public MultipleContactSelector(Parcel in) {
        minGroupSize = in.readInt();
        maxGroupSize = in.readInt();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the bounds after recreation, keeping the current field when the stored value is
        // -1; Bundle.getInt gives 0 for a missing key, and 0 is not -1, so a missing key sets the
        // bound to 0.
        if(savedInstanceState != null) {
            int min = savedInstanceState.getInt(EXTRA_MIN_GROUP_SIZE);
            if(min != -1)
                minGroupSize = min;
            int max = savedInstanceState.getInt(EXTRA_MAX_GROUP_SIZE);
            if(max != -1)
                maxGroupSize = max;
        }

        // Scoping the provider to the activity gives every wizard step the same
        // BookingWizardViewModel instance, which is how navigation events and picked contacts are
        // shared.
        mViewModel = new ViewModelProvider(getActivity()).get(BookingWizardViewModel.class);
        mViewModel.onNavigate.observe(this, event -> {
            // Events already marked handled are ignored, so a replayed value does not trigger the
            // picker again.
            if(event != null && !event.isHandled()) {
                NavigationEvent navigation = event.getEvent();
                if(navigation != null) {
                    // Only navigation aimed at this step reacts; the tag is compared
                    // case-insensitively with "MultipleContactSelector".
                    if(navigation.getTag().equalsIgnoreCase(getID())) {
                        if(AppData.getInstance().requireVerboseLogging()) {
                            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "MultipleContactSelector", "Show Contact Selection: " + (hasPermissions() && !hasShown));
                        }
                        // hasShown is set before launching, so later matching events neither
                        // reopen the picker nor repeat the permission request; nothing in this
                        // class resets it.
                        if(hasPermissions()) {
                            if(!hasShown) {
                                hasShown = true;
                                showContactPicker();
                            }
                        } else {
                            if(!hasShown) {
                                hasShown = true;
                                requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Both bounds are written so onCreate can restore them when the fragment is recreated.
        bundle.putInt(EXTRA_MIN_GROUP_SIZE, minGroupSize);
        bundle.putInt(EXTRA_MAX_GROUP_SIZE, maxGroupSize);
        super.onSaveInstanceState(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        binding = BookingFragmentContactSelectorBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    /**
     * Needs an attached fragment, because getContext is passed straight to the permission check.
     */
    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void bind() {
        if(!UIHelper.isFinishingOrNull(getContext())) {
            if (binding != null) {
                // Opens the device app settings, where the user can grant the contacts permission
                // after denying it.
                binding.allowPermissions.setOnClickListener(view -> {SettingsHelper.showDeviceAppSettings(getActivity());});
            }
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The order must match the Parcel constructor: min first, then max.
        parcel.writeInt(minGroupSize);
        parcel.writeInt(maxGroupSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the selector from a parcel through the Parcel constructor, so only the two bounds
     * survive.
     */
    public static final Parcelable.Creator<MultipleContactSelector> CREATOR = new Parcelable.Creator<MultipleContactSelector>() {
        @Override
        public MultipleContactSelector createFromParcel(Parcel in) {
            return new MultipleContactSelector(in);
        }

        @Override
        public MultipleContactSelector[] newArray(int size) {
            return new MultipleContactSelector[size];
        }
    };

    @Override
    public String getID() {
        return "MultipleContactSelector";
    }

    @Override
    public Fragment getFragment() {
        // Returns a new fragment with the same bounds instead of this instance, so the caller gets
        // a fresh hasShown and binding.
        return new MultipleContactSelector(minGroupSize, maxGroupSize);
    }

    private boolean hasShown = false;

    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * constructed, before it is created, as the Activity Result API requires.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    showContactPicker();
                } else {
                    // Permission denied: show the prompt to allow it from the app settings.
                    binding.requestPermission.setVisibility(View.VISIBLE);
                    SnackbarHelper.showWarningSnackbar(binding.getRoot(), "Contact Permissions Required");
                }
            });


    private void showContactPicker() {
        // The picker contract takes Void input, so null is the only argument.
        requestContacts.launch(null);
    }

    private ActivityResultLauncher<Void> requestContacts =
            registerForActivityResult(new MultiContactPickerContract(), result ->{
                if(result != null) {
                    // The check is inclusive at both ends: with min 2 and max 5, a list of 5
                    // passes and a list of 6 goes to the dialog below.
                    if(result.size() >= minGroupSize && result.size() <= maxGroupSize) {
                        mViewModel.addContacts(result);
                        mViewModel.next();
                    } else {
                        // The dialog is only built while the activity is alive; otherwise the
                        // wizard is cancelled right away.
                        if(!UIHelper.isFinishingOrNull(getActivity())) {

                            // Builds the message from three string resources and the bounds,
                            // giving the select_between text, 2, the and text, 5, then the
                            // contacts text for bounds 2 and 5.
                            String msg = getActivity().getResources().getString(R.string.select_between) + " " + minGroupSize + " " + getActivity().getResources().getString(R.string.and) + " " + maxGroupSize + " " + getActivity().getResources().getString(R.string.contacts_string);

                            new ActionDialog.Builder(getActivity())
                                    .setTitle(getActivity().getString(R.string.group_booking))
                                    .setMessage(msg)
                                    .hideDimiss()
                                    .setPrimaryAction(new ActionDialogButton("Ok", (d, v) -> {
                                        d.dismiss();
                                        // Dismisses the dialog, then reopens the picker so the
                                        // user can pick a list of allowed size.
                                        showContactPicker();
                                    }))
                                    .setSecondaryAction(new ActionDialogButton("Cancel", (d, v) -> {
                                        d.dismiss();
                                        // Choosing Cancel ends the wizard step through the view
                                        // model rather than keeping a list of the wrong size.
                                        mViewModel.cancel();
                                    }))
                                    .create()
                                    .show();
                        } else {
                            mViewModel.cancel();
                        }
                    }
                } else {
                    // A null result from the picker is treated as a cancelled selection.
                    mViewModel.cancel();
                }
            });
}
