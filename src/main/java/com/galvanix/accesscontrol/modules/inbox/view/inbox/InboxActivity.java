/*
 * Hosts the inbox screen: onCreate inflates the generated view binding for this activity's layout
 * and sets its root as the content view, so the layout's own views supply the UI.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.garbezo.inboxmodule.databinding.ActivityInboxBinding;

/**
 * This activity is used to display the Inbox messages.
 */
public class InboxActivity extends FragmentActivity {

    private ActivityInboxBinding binding;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInboxBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }
}
