/*
 * A booking-wizard step that picks exactly one contact. It listens for navigation events on the
 * activity-wide BookingWizardViewModel. When an event's tag matches getID, it launches the
 * single-contact picker, or first requests READ_CONTACTS if that is missing. hasShown makes that
 * happen once, until the allow-permissions button resets it. A picked contact is added to the view
 * model and advances the wizard; a null contact cancels it. No state is written to the parcel, so
 * a parcelled instance is always rebuilt empty.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.contact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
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

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.BookingFragmentContactSelectorBinding;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardViewModel;
import com.galvanix.accesscontrol.modules.booking.wizard.ISelector;
import com.galvanix.accesscontrol.modules.booking.wizard.NavigationEvent;
import com.galvanix.accesscontrol.modules.settings.utils.SettingsHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.garbezo.openitemcore.lib.utils.UIHelper;

public class SingleContactSelector extends Fragment implements ISelector<Contact> {

    private static final String TAG = "BookingWizard";

    private BookingWizardViewModel mViewModel;
    /**
     * Set when the picker or permission request is launched; only the allow-permissions button
     * sets it back to false.
     */
    private boolean hasShown = false;

    private BookingFragmentContactSelectorBinding binding;

    public SingleContactSelector() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity scope means this step shares one BookingWizardViewModel with the other
        // wizard steps.
        mViewModel = new ViewModelProvider(getActivity()).get(BookingWizardViewModel.class);
        mViewModel.onNavigate.observe(this, event -> {
            if(event != null && !event.isHandled()) {
                NavigationEvent navigation = event.getEvent();
                if(navigation != null) {
                    // Every undelivered navigation tag is logged, including ones meant for other
                    // steps.
                    Log.d(TAG, "Fragment: " + navigation.getTag());
                    // Only events tagged "SingleContactSelector", compared case-insensitively,
                    // open the picker.
                    if(navigation.getTag().equalsIgnoreCase(getID())) {
                        if(AppData.getInstance().requireVerboseLogging()) {
                            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "SingleContactSelection", "Show Contact Selection: " + (!hasShown && hasPermissions()));
                        }
                        // Setting hasShown before launching keeps repeated matching events from
                        // stacking pickers or permission dialogs.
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

    private void bind() {
        if(!UIHelper.isFinishingOrNull(getContext())) {
            if (binding != null) {
                // Besides opening the app settings, this resets hasShown, so the next matching
                // navigation event can request the permission or show the picker again.
                binding.allowPermissions.setOnClickListener(view -> {
                    SettingsHelper.showDeviceAppSettings(getActivity());
                    hasShown=false;
                });
            }
        }
    }


    /**
     * Handles the user's response to the system permissions dialog.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // Permission is granted. Continue the action or workflow in your
                    // app.
                    showContactPicker();
                } else {
                    // Permission denied: show the prompt to allow it from the app settings.
                    binding.requestPermission.setVisibility(View.VISIBLE);
                    SnackbarHelper.showWarningSnackbar(binding.getRoot(), "Contact Permissions Required");
                }
            });

    private boolean hasPermissions() {
        // A null or finishing context counts as not granted, so the observer falls into the
        // permission-request branch.
        if(!UIHelper.isFinishingOrNull(getContext())) {
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    private void showContactPicker() {
        Log.d(TAG, "Show Contact Picker");
        // The contract input is Void, so null is passed.
        requestContact.launch(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SingleContactSelector> CREATOR = new Parcelable.Creator<SingleContactSelector>() {
        @Override
        public SingleContactSelector createFromParcel(Parcel in) {
            return new SingleContactSelector();
        }

        @Override
        public SingleContactSelector[] newArray(int size) {
            return new SingleContactSelector[size];
        }
    };

    @Override
    public String getID() {
        return "SingleContactSelector";
    }

    @Override
    public Fragment getFragment() {
        // Returns a new instance rather than this one, so each use starts with hasShown false.
        return new SingleContactSelector();
    }

    private ActivityResultLauncher<Void> requestContact =
            registerForActivityResult(new SingleContactPickerContract(), contact ->{
                if(contact != null) {
                    // The contact is stored before next so the following wizard step sees it.
                    mViewModel.addContact(contact);
                    mViewModel.next();
                } else {
                    mViewModel.cancel();
                }
            });
}
