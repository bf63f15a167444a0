package com.galvanix.accesscontrol.utils;

/**
 * The app's name for the SDK's one-shot LiveData payload.
 */
public class Event<T> extends com.galvanix.openitemsdk.utils.Event<T> {

    public Event(T content) {
        super(content);
    }
}
