/*
 * Reads the date and message text from the arguments, parses the date, and starts a calendar
 * insert intent from the host fragment; any exception along the way is caught and returned instead
 * of thrown.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.events;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds the date to the device's calendar: an insert of an event that begins at the date, titled
 * and described by the message, for the calendar app to confirm.
 */
public class CalendarEventOption implements IEventOption {

    @Override
    public CharSequence getLabel() {
        return AccessControlApplication.getAppContext().getString(R.string.event_option_calendar);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_inbox_calendar;
    }

    @Override
    public Throwable onAction(Fragment host, Bundle args) {
        try {
            // The date is parsed in the default time zone; a missing extra or a string that does
            // not fit yyyy-MM-dd HH:mm throws and lands in the catch.
            Date begin = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(args.getString("EXTRA_EVENT_DATE"));
            String message = args.getString("EXTRA_EVENT_MESSAGE");
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTime())
                    .putExtra(CalendarContract.Events.TITLE, message)
                    .putExtra(CalendarContract.Events.DESCRIPTION, message);
            // startActivity throws ActivityNotFoundException when no app handles the insert, and
            // that is returned like any other failure.
            host.startActivity(intent);
            return null;
        } catch (Exception e) {
            return e;
        }
    }
}
