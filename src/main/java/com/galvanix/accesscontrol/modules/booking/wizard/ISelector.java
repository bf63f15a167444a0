package com.galvanix.accesscontrol.modules.booking.wizard;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/** A step of the booking wizard, carried inside BookingWizard: the fragment that fills a part of the booking. */
public interface ISelector<T> extends Parcelable {

    /** The step's tag, which a NavigationEvent names when the step is shown. */
    String getID();

    /** A new fragment of this step for the wizard to show. */
    Fragment getFragment();
}
