package com.galvanix.accesscontrol.modules.booking.wizard;

/** Tells the wizard's steps which one is shown now, by its ISelector.getID(). */
public class NavigationEvent {

    private final String mTag;

    public NavigationEvent(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
