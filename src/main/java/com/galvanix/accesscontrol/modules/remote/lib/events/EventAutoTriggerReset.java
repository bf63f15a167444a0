package com.galvanix.accesscontrol.modules.remote.lib.events;

/**
 * Tells that the auto trigger state was reset.
 */
public class EventAutoTriggerReset {
}
