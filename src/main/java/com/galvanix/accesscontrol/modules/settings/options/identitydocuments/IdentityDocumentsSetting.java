/*
 * A settings row that is registered whenever app data exists and, when tapped, shows
 * IdentityDocumentsFragment through the settings screen's child fragment manager. The row's view
 * holder makes the setting itself the click listener, so the onClick here handles the tap.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;

/** Settings row that opens the identity documents screen. */
public class IdentityDocumentsSetting extends Setting {
    public static final String TAG = "IdentityDocumentsSetting";

    public IdentityDocumentsSetting(Fragment fragment) {
        super(fragment);
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_identity_documents, viewGroup, false);
        return new SettingViewHolder(view) {
            @Override
            public void bind(Setting setting) {
                // The setting, not the holder, handles the click, so onClick below runs for this
                // row.
                itemView.setOnClickListener(setting);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // The manager is null once the settings screen is no longer added, and then the tap does
        // nothing.
        if (getChildFragmentManager() != null) {
            // On the back stack, so that its dismissal shows the settings' details again.
            new IdentityDocumentsFragment().show(getChildFragmentManager().beginTransaction().addToBackStack(TAG), TAG);
        }
    }

    @Override
    public boolean onRegister(AppData appData) {
        // Accepts any non-null app data; no value inside it is checked.
        return appData != null;
    }

    @Override
    public String getTitle() {
        // The title is the TAG text itself, not a string resource.
        return TAG;
    }
}
