package com.galvanix.accesscontrol.modules.settings.options;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The view of one settings row; bind fills it from its setting. */
public abstract class SettingViewHolder extends RecyclerView.ViewHolder {

    public SettingViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Setting setting);
}
