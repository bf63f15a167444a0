package com.galvanix.accesscontrol.modules.remote.remotes;

import android.content.Context;

import androidx.fragment.app.Fragment;

/** A kind of remote that the Remotes screen hosts when the configuration supports it. */
public interface RemoteModule {

    Fragment getFragment();

    boolean isSupported(Context context);

    String getTag();
}
