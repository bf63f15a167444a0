/*
 * Robolectric tests of UIForm, which pairs views with OnValidate checks, and of the FormValidation
 * it returns. Each check returns null for a valid view or an error message. The tests cover three
 * things: which views end up in getInvalid and in what order, where errors are shown (on the
 * EditText itself or on a TextInputLayout), and how getScrollTo turns the first invalid view's
 * position into a scroll offset.
 */
package com.galvanix.accesscontrol.modules.visitors.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galvanix.accesscontrol.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UIFormTest {

    /**
     * TextInputLayout needs an app theme to be created, so views are built from the application
     * wrapped in AppTheme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private static UIForm.OnValidate required(String message) {
        // An empty field yields the message, and any text yields null, which UIForm treats as
        // valid.
        return view -> ((EditText) view).getText().length() == 0 ? message : null;
    }

    @Test
    public void invalidViewsAreListedInOrderWithTheirErrors() {
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        scroll.addView(form);
        EditText name = new EditText(context);
        EditText phone = new EditText(context);
        TextInputEditText email = new TextInputEditText(context);
        TextInputLayout emailLayout = new TextInputLayout(context);
        phone.setText("0821234567");
        form.addView(name);
        form.addView(phone);
        form.addView(email);
        form.addView(emailLayout);
        // Positions are set by hand because nothing is measured in this test. The form's top is
        // 120 within the scroll content and name's top is 40 within the form, which gives the 160
        // checked below.
        form.layout(0, 120, 100, 500);
        name.layout(0, 40, 100, 80);

        FormValidation validation = new UIForm()
                .append(name, required("Name required"))
                .append(phone, required("Phone required"))
                .append(email, required("Email required"))
                .append(emailLayout, view -> "Pick one")
                .validate();

        assertFalse(validation.isValid());
        // The filled phone field is skipped, and the remaining invalid views keep the order in
        // which they were appended.
        assertEquals(Arrays.asList(name, email, emailLayout), validation.getInvalid());
        assertEquals("Name required", name.getError().toString());
        assertNull(phone.getError());
        // A TextInputEditText gets no error of its own; its TextInputLayout shows errors.
        assertNull(email.getError());
        assertEquals("Pick one", emailLayout.getError().toString());
        // The first invalid view's top within the scroll view's content.
        assertEquals(160, validation.getScrollTo());
        // The argument is added to that top: 160 + (-60) = 100.
        assertEquals(100, validation.getScrollTo(-60));
        // 160 + (-200) = -40, which is clamped to 0 instead of going negative.
        assertEquals(0, validation.getScrollTo(-200));
    }

    @Test
    public void aFormWithNoErrorsIsValid() {
        EditText name = new EditText(context);
        name.setText("Thandi");
        FormValidation validation = new UIForm().append(name, required("Name required")).validate();

        assertTrue(validation.isValid());
        assertTrue(validation.getInvalid().isEmpty());
        // With nothing invalid, the scroll target stays 0.
        assertEquals(0, validation.getScrollTo());
        assertNull(name.getError());

        // Once a view is added, the form is invalid, even one made valid.
        assertFalse(new FormValidation(true, null).addException(name).isValid());
    }
}
