/*
 * Extends InfoBanner by adding a white borderless button after the text in the same horizontal
 * row. A click passes this banner to the listener, so the listener can dismiss it.
 */
package com.garbezo.openitemcore.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/**
 * An InfoBanner with one action button at its end.
 */
public class ActionBanner extends InfoBanner {

    public interface OnActionClickListener {
        void onClick(ActionBanner banner);
    }

    public static class ActionButton {
        private final String mLabel;
        private final OnActionClickListener mListener;

        public ActionButton(String label, OnActionClickListener listener) {
            mLabel = label;
            mListener = listener;
        }
    }

    private ActionBanner(View anchor, String text, ActionButton action) {
        super(anchor, text);
        // By this point super() has already inserted the banner into its container, so the button
        // is added to a banner that is already attached.
        Button button = new Button(anchor.getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(action.mLabel);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(v -> action.mListener.onClick(this));
        mView.addView(button);
    }

    public static ActionBanner make(View anchor, String text, ActionButton action) {
        return new ActionBanner(anchor, text, action);
    }
}
