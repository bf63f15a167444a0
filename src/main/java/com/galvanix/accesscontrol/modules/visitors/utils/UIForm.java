/*
 * Checks a list of views, each paired with a validator callback, in the order they were appended.
 * validate() asks each validator for an error string; a non-empty one marks the result invalid,
 * records the view there and shows the message on the view when it is an EditText or
 * TextInputLayout. Views are held weakly, so a view that has already been freed is skipped.
 */
package com.galvanix.accesscontrol.modules.visitors.utils;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UIForm {

    // Elements
    ArrayList<FormElement> mElements = new ArrayList<FormElement>();

    public interface OnValidate {
        public String validate(View elem);
    }

    private class FormElement {
        private WeakReference<View> mView; // Will used to reduce memory leaks
        private OnValidate mOnValidate;

        public FormElement(View view, OnValidate onValidate) {
            mView = new WeakReference<View>(view);
            mOnValidate = onValidate;
        }
    }

    /**
     * Append elements
     */
    public UIForm append(View view, OnValidate validator) {
        mElements.add(new FormElement(view, validator));

        return this;
    }

    /**
     * Validate our form
     */
    public FormValidation validate() {

        // Starts valid with an empty list, so a form with no elements, or whose validators all
        // return null or empty, comes back valid.
        FormValidation validation = new FormValidation();

        for (FormElement elem : mElements) {

            if (elem.mView != null && elem.mView.get() != null) {
                // The validator is called without a null check, so append must be given a non-null
                // one.
                String error = elem.mOnValidate.validate(elem.mView.get());
                if (!StringHelper.isNullOrEmpty(error)) {
                    Log.d("UIFORM", "Error Validating Form: " + error);
                    validation.addException(elem.mView.get());

                    if (elem.mView.get() instanceof TextInputEditText) {
                        // Textinputedittext  actually extends edittet so will not handle this properly
                    } else if (elem.mView.get() instanceof EditText) {
                        ((EditText) elem.mView.get()).setError(error);
                    } else if (elem.mView.get() instanceof TextInputLayout) {
                        ((TextInputLayout) elem.mView.get()).setError(error);
                    }
                }
            }
        }

        return validation;
    }


}
