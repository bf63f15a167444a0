/*
 * Shows a bottom sheet that lists the event options supplied by the EventManager singleton. The
 * sheet needs arguments with a non-empty EXTRA_EVENT_MESSAGE, or it dismisses itself while the
 * view is created. When an option is picked, it gets this fragment and the same arguments bundle
 * through onAction. A Throwable it returns is logged and the sheet closes. On API 27 and above,
 * the dialog window gets a background that paints the navigation bar area white.
 */
package com.galvanix.accesscontrol.modules.inbox.view.event;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.lib.events.EventManager;
import com.galvanix.accesscontrol.modules.inbox.view.event.adapters.EventOptionsAdapter;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.garbezo.inboxmodule.databinding.ActionSheetCalenderEventBinding;

public class CalendarSheetFragment extends BottomSheetDialogFragment {

    private static final String TAG = "CalendarSheet";
    private ActionSheetCalenderEventBinding binding;

    private EventOptionsAdapter mAdapter;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setWhiteNavigationBar(dialog);
        }
        return dialog;
    }

    /**
     * Builds a two-layer background. The first layer carries no color. The second, white layer is
     * pushed down by the display height, so it covers only what lies past that height. For
     * example, with heightPixels of 2000, white starts at y = 2000, which is where the navigation
     * bar sits.
     */
    private void setWhiteNavigationBar(@NonNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            GradientDrawable dimDrawable = new GradientDrawable();

            GradientDrawable navigationBarDrawable = new GradientDrawable();
            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
            navigationBarDrawable.setColor(Color.WHITE);

            Drawable[] layers = {dimDrawable, navigationBarDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInsetTop(1, metrics.heightPixels);

            window.setBackgroundDrawable(layerDrawable);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is returned even when dismiss() is called below, so onViewCreated still runs
        // bind() on it.
        binding = ActionSheetCalenderEventBinding.inflate(inflater);

        Bundle bundle = getArguments();
        if(bundle != null) {
            bundle.getString("EXTRA_EVENT_DATE");

            String eventMessage = bundle.getString("EXTRA_EVENT_MESSAGE");
            if(StringHelper.isNullOrEmpty(eventMessage)) {
                dismiss();
            }
        } else {
            dismiss();
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    private void bind() {
        if(binding != null) {
            mAdapter = new EventOptionsAdapter(EventManager.getInstance().getOptions());
            mAdapter.setOnEventSelected((option) -> {
                // A Throwable thrown by onAction is caught below before dismiss() runs, so the
                // sheet stays open. A Throwable that onAction returns is only logged, and the
                // sheet still closes.
                try {
                    // If no option was picked or the fragment is detached, nothing happens and the
                    // sheet is not dismissed.
                    if (option != null && getContext() != null) {
                        Bundle bundle = getArguments();
                        if (bundle != null) {
                            Throwable fault = option.onAction(this, bundle);
                            if(fault != null) {
                                Log.d(TAG, "Unable to Handle Event: " + option + " Exception: " + fault.toString());
                            }
                        }

                        dismiss();
                    }
                } catch(Throwable fault) {
                    Log.d(TAG, "Unable to Handle Event: " + option + " Exception: " + fault.toString());
                }
            });

            binding.options.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.options.setAdapter(mAdapter);

            binding.privacyPolicy.setOnClickListener((view) -> {
                String url = getContext().getString(R.string.privacy_policy);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            });

            binding.dismiss.setOnClickListener((view) -> {
                // isVisible() keeps a tap that arrives after the sheet has closed from calling
                // dismiss() again.
                if(isVisible()) {
                    dismiss();
                }
            });
        }
    }

}
