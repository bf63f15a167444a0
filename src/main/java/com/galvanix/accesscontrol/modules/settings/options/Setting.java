package com.galvanix.accesscontrol.modules.settings.options;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvanix.accesscontrol.config.AppData;

/**
 * One row of the settings list. The row decides in onRegister whether it is shown, makes its own
 * view holder, and handles clicks on it; screens it opens go into the settings screen's child
 * fragment manager.
 */
public abstract class Setting implements View.OnClickListener {
    private final Fragment fragment;

    public Setting(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int position);

    /** True when the row is shown for this user's configuration. */
    public abstract boolean onRegister(AppData appData);

    public abstract String getTitle();

    /** The settings screen's child fragment manager, or null once the screen is gone. */
    public FragmentManager getChildFragmentManager() {
        return fragment.isAdded() ? fragment.getChildFragmentManager() : null;
    }
}
