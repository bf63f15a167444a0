package com.galvanix.accesscontrol.modules.visitors.utils;

import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the views that failed validation. A new instance counts as valid until the first
 * addException call.
 */
public class FormValidation {

    private boolean mIsValid = false;
    List<View> mInvalid;

    public FormValidation() {
        mIsValid = true;
        mInvalid = new ArrayList<View>();

    }

    /**
     * Keeps the list reference as given, without copying it. A null list is allowed and is
     * replaced on the first addException call.
     */
    public FormValidation(boolean isValid, List<View> invalid) {
        this.mInvalid = invalid;
        this.mIsValid = isValid;
    }

    /**
     * Will add an element to the exceptions array
     */
    public FormValidation addException(View view) {
        // The list can be null only when it came from the two-argument constructor.
        if (mInvalid == null) {
            mInvalid = new ArrayList<View>();
        }

        // Indicando que no es valido
        mIsValid = false;
        // Adding exception
        mInvalid.add(view);

        // Returns this so that several views can be added in one chained call.
        return this;
    }

    /**
     * Returns if form is valid
     */
    public boolean isValid() {
        return mIsValid;
    }


    /*
     * Get's invalid elements
     */
    public List<View> getInvalid() {
        return mInvalid;
    }

    /*
      * Scroll to an offset if possible
      * When validation fails we usually want to scroll to it
      * This method will return 0 in case no offset found or offset found is negative
      */
    public int getScrollTo(int offset) {
        // Adds up getTop of the first invalid view and of each ancestor, up to and including the
        // direct child of the ScrollView. For example, a view at top 40 inside a layout at top 120
        // gives 160.
        int scrollTo = 0;
        try {
            if (mInvalid != null && mInvalid.size() > 0) {
                View scrollToView = mInvalid.get(0);
                scrollTo = scrollToView.getTop();
                // With no ScrollView above the view, the climb ends on a non-View parent or a
                // null. The inner catch then keeps the partial sum.
                try {
                    while (!(scrollToView.getParent() instanceof ScrollView)) {
                        scrollToView = (View) scrollToView.getParent();
                        scrollTo += scrollToView.getTop();
                    }
                } catch (Exception ex) {
                    // Keep the offset accumulated so far
                }
            }
        } catch (Exception ex) {
            scrollTo = 0;
        }
        // The offset is added even when nothing is invalid, so that case returns max(offset, 0).
        // For example, 160 with offset -200 gives 0.
        scrollTo = scrollTo + offset;

        return scrollTo >= 0 ? scrollTo : 0;
    }

    /**
     * Get Scroll to offset
     */
    public int getScrollTo() {
        return getScrollTo(0);
    }


}
