package com.galvanix.accesscontrol.lib.contacts.selectvia;

import android.app.Activity;

/**
 * A way of choosing the visitors of a booking. Its tag is the text shown for it and the key it is
 * remembered by; the chosen contacts come back to the activity's onActivityResult.
 */
public interface ISelectContactVia {

    String getTag();

    /** Starts the choice from the activity, with this option's request code. */
    void selectContacts(Activity activity);
}
