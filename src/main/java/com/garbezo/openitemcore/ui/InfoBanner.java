/*
 * Builds a coloured horizontal bar in code and inserts it at index 0 of a container, above that
 * container's existing children. show() and dismiss() only toggle visibility and never remove the
 * bar. Subclasses add views through the protected fields.
 */
package com.garbezo.openitemcore.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A banner of text across the top of a screen: placed, hidden, as the first child of the anchor
 * (or of the anchor's parent when the anchor is no ViewGroup) until show().
 */
public class InfoBanner {

    protected final LinearLayout mView;
    protected final TextView mText;

    protected InfoBanner(View anchor, String text) {
        Context context = anchor.getContext();
        // Converts 12dp to pixels: at density 2.0 the start padding is 24px, and top, end and
        // bottom get 12px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView = new LinearLayout(context);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(padding, padding / 2, padding / 2, padding / 2);
        mView.setBackgroundColor(Color.parseColor("#1565C0"));
        mView.setVisibility(View.GONE);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setText(text);
        // Zero width with weight 1 makes the text take all space left over by later children, such
        // as ActionBanner's button.
        mView.addView(mText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ViewGroup parent = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
        // If the anchor is not a ViewGroup and has no parent, the banner is never added and show()
        // has no visible effect.
        if (parent != null) {
            parent.addView(mView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public InfoBanner setBannerColor(Context context, int colorRes) {
        mView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        mView.setVisibility(View.GONE);
    }
}
