/*
 * Shows a bottom sheet whose only live content is a linear progress indicator. A caller pushes
 * values through setProgress after the sheet is shown. The binding exists only from onCreateView
 * until onDestroy.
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
import com.garbezo.inboxmodule.databinding.ActionSheetDownloadBinding;

public class DownloadSheetFragment extends BottomSheetDialogFragment {

    private static final String TAG = "DownloadSheetFragment";

    private ActionSheetDownloadBinding binding;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ActionSheetDownloadBinding.inflate(inflater);
        return binding.getRoot();
    }

    /**
     * This does nothing while binding is null, that is, before onCreateView or after onDestroy.
     * Only progress reaches the indicator.
     */
    public void setProgress(int progress, int delta) {
        if(binding != null) {
            binding
                    .linearProgressIndicator
                    .setProgress(progress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the binding here makes later setProgress calls from outside do nothing instead
        // of writing to a view that has been torn down.
        binding = null;
    }

}
