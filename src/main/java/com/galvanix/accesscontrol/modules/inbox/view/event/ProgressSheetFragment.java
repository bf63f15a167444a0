/*
 * Shows a bottom sheet with a title taken from its arguments under BUNDLE_TITLE_EXTRA. Callers put
 * the title in the arguments before the sheet is shown, because the title is read only once, when
 * the view is created.
 */
package com.galvanix.accesscontrol.modules.inbox.view.event;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.garbezo.inboxmodule.databinding.ActionSheetProgressBinding;

public class ProgressSheetFragment extends BottomSheetDialogFragment {

    private static final String TAG = "ProgressSheetFragment";

    public static final String BUNDLE_TITLE_EXTRA = "BUNDLE_TITLE_EXTRA";
    public static final String BUNDLE_DESCRIPTION_EXTRA = "BUNDLE_DESCRIPTION_EXTRA";

    private ActionSheetProgressBinding binding;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ActionSheetProgressBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            String title = bundle.getString(BUNDLE_TITLE_EXTRA);
            bundle.getString(BUNDLE_DESCRIPTION_EXTRA);

            // A null or empty title keeps the title text from the layout, so a caller can leave
            // out the extra to get the default heading.
            if(!StringHelper.isNullOrEmpty(title)) {
                binding.title.setText(title);
            }
        }

    }

}
