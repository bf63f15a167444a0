package com.galvanix.accesscontrol.modules.booking;

import com.galvanix.accesscontrol.config.AppData;

/** The configuration a booking channel reads when it is clicked. */
public class BookingConfig {

    private final boolean mPromptSymptomPicker;

    public BookingConfig(AppData appData) {
        mPromptSymptomPicker = appData.getMobileAppPromptSymptomPicker();
    }

    /** Whether the wizard asks for the booking's type instead of booking a visitor. */
    public boolean shouldPromptSymptomPicker() {
        return mPromptSymptomPicker;
    }
}
