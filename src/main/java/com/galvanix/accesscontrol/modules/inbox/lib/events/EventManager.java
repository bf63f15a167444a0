/*
 * A lazily created singleton whose option list is filled once, in the private constructor, with
 * the calendar option.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The options offered for a date found in a message.
 */
public class EventManager {

    private static EventManager sInstance;

    private final List<IEventOption> mOptions = new ArrayList<>();

    private EventManager() {
        mOptions.add(new CalendarEventOption());
    }

    /**
     * Synchronized so that two first callers cannot each create an instance.
     */
    public static synchronized EventManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    public List<IEventOption> getOptions() {
        // The list itself is returned, so a caller that changes it affects every later caller.
        return mOptions;
    }
}
