package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SDK's pull-to-refresh container (layouts name it by this class).
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
