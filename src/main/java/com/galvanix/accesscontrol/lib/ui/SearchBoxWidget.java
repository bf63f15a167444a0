/*
 * Sets up a single-line EditText whose keyboard action key is search, with a default hint.
 */
package com.galvanix.accesscontrol.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.galvanix.accesscontrol.R;

/**
 * A one-line search field; callers follow its text with addTextChangedListener.
 */
public class SearchBoxWidget extends AppCompatEditText {

    public SearchBoxWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Falls back to the app's hint only when the layout gave none, so a hint set in XML wins.
        if (getHint() == null) {
            setHint(R.string.search_hint);
        }
    }
}
