/*
 * Shows the user's details from AppData above a list of setting rows, and redraws both whenever
 * the child back stack changes, for example when a row's screen is added or popped. bind copies
 * the details into the binding and refreshes the adapter, and does nothing while no view exists.
 * The binding and the adapter are remade in each onCreateView, and the binding is dropped in
 * onDestroyView.
 */
package com.galvanix.accesscontrol.modules.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.SettingsBinding;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.settings.adapters.SettingsAdapter;
import com.galvanix.accesscontrol.modules.settings.options.identitydocuments.IdentityDocumentsSetting;
import com.galvanix.accesscontrol.modules.settings.options.location.LocationSetting;
import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * The Settings tab: the user's details from the configuration, then the rows that register. A
 * row's screen is put into this fragment's container, above the list; the user's details and rows
 * are shown again when it goes.
 */
public class SettingsFragment extends ModuleFragment {
    /**
     * Null outside the view's lifetime. bind checks it because the back-stack listener outlives
     * the view.
     */
    private SettingsBinding binding;
    private SettingsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment rather than once per view, so it also fires while no view
        // exists.
        getChildFragmentManager().addOnBackStackChangedListener(this::bind);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SettingsBinding.inflate(inflater, container, false);
        // Each register call asks the setting's onRegister, so a row that is refused never enters
        // the list. The order of the calls is the order of the rows.
        adapter = new SettingsAdapter()
                .register(new LocationSetting(this))
                .register(new IdentityDocumentsSetting(this));
        binding.settings.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.settings.setAdapter(adapter);
        // Fills the details the first time; later refreshes come from the back-stack listener.
        bind();
        return binding.getRoot();
    }

    private void bind() {
        if (binding == null) {
            return;
        }
        AppData appData = AppData.getInstance();
        binding.tvUserName.setText(appData.getFullName());
        binding.tvUserIdentifier.setText(appData.getPersonIdentifier());
        show(binding.lUserContact, binding.tvContactNumber, appData.getContactNumber());
        show(binding.lCustomer, binding.tvCustomerName, appData.getCustomerName());
        show(binding.lPrincipal, binding.tvPrincipal, appData.getPrincipalID());
        // Re-binds every row, so each row holder reads its setting again.
        adapter.notifyDataSetChanged();
    }

    /** A detail's line is shown only when the configuration has a value for it. */
    private static void show(View line, TextView text, String value) {
        // GONE rather than INVISIBLE, so an empty detail takes up no space. Given "" or null, the
        // line disappears.
        line.setVisibility(StringHelper.isNullOrEmpty(value) ? View.GONE : View.VISIBLE);
        text.setText(value);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that the view is not held after it is destroyed; bind returns early from now
        // on.
        binding = null;
    }
}
