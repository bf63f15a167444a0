package com.garbezo.openitemcore.lib.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The core's name for the SDK's date helpers, with two of its own.
 */
public class DateHelper extends com.galvanix.openitemsdk.helpers.DateHelper {

    /** Today at midnight. */
    public static Date getToday() {
        return getTodayDate();
    }

    /** The date moved by an amount of a time unit (negative: back). */
    public static Date add(Date date, int amount, TimeUnit unit) {
        return new Date(date.getTime() + unit.toMillis(amount));
    }
}
