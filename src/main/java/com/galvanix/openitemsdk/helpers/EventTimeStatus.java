package com.galvanix.openitemsdk.helpers;

/**
 * How an event's time compares with now (DateHelper.getEventTimeTimeAgo).
 */
public class EventTimeStatus {

    public enum Status { NO_SCHEDULE, EARLY, LATE, ON_TIME }

    public String timeDifference;
    public Status status;
}
