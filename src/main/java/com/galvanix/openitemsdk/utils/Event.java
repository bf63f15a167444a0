package com.galvanix.openitemsdk.utils;

/**
 * A one-shot LiveData payload: once read through getEvent() it counts as handled, so an observer
 * that LiveData re-delivers it to can skip it.
 */
public class Event<T> {

    private final T mContent;
    private boolean mHandled;

    public Event(T content) {
        mContent = content;
    }

    public boolean isHandled() {
        return mHandled;
    }

    /** The payload; marks the event handled. */
    public T getEvent() {
        mHandled = true;
        return mContent;
    }
}
