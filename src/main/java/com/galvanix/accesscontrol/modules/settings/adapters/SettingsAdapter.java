package com.galvanix.accesscontrol.modules.settings.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;

import java.util.ArrayList;
import java.util.List;

/** The settings rows that registered for this user's configuration; each row makes its own view. */
public class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {
    private final List<Setting> settings = new ArrayList<>();

    /** Adds the setting when its onRegister accepts the app data. */
    public SettingsAdapter register(Setting setting) {
        if (setting.onRegister(AppData.getInstance())) {
            settings.add(setting);
        }
        return this;
    }

    /** Each position is its own view type, so the row's setting can make its view holder. */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return settings.get(viewType).onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        holder.bind(settings.get(position));
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }
}
