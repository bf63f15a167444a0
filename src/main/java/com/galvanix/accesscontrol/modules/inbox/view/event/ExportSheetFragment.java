/*
 * Shows a bottom sheet that reports an export. The file name and the message count come from its
 * arguments under the two public keys. Each value replaces the layout's text only when it is
 * present and usable. Otherwise the layout's own text stays.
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
import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.garbezo.inboxmodule.databinding.ActionSheetExportBinding;

public class ExportSheetFragment extends BottomSheetDialogFragment {

    private static final String TAG = "ExportSheetFragment";

    public static final String BUNDLE_MESSAGES_EXTRA = "BUNDLE_MESSAGES_EXTRA";
    public static final String BUNDLE_FILENAME_EXTRA = "BUNDLE_FILENAME_EXTRA";

    private ActionSheetExportBinding binding;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ActionSheetExportBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            String fileName = bundle.getString(BUNDLE_FILENAME_EXTRA);
            // getInt returns 0 when the key is missing, and the check below treats that like a
            // count of zero.
            int messages = bundle.getInt(BUNDLE_MESSAGES_EXTRA);

            if(!StringHelper.isNullOrEmpty(fileName)) {
                // The file name fills the format argument of the description string resource, so
                // its wording comes from the resources and not from here.
                binding.filename.setText(getString(R.string.action_sheet_export_description, fileName));
            }

            // A count of 0 or less leaves the exporting field unchanged. For example, 12 is shown
            // as "12".
            if(messages > 0) {
                binding.exporting.setText("" + messages);
            }
        }
    }
}
