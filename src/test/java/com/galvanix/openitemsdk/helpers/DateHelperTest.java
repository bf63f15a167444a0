/*
 * Exercises DateHelper's static parsing, formatting, range and schedule-status helpers under
 * Robolectric. Most date checks compare text from the local format() helper, so the expected
 * strings are wall-clock fields in the default time zone and do not depend on the offset. The
 * epoch form is compared as a Date instead. The schedule tests build event times relative to
 * System.currentTimeMillis() at the moment of the call.
 */
package com.galvanix.openitemsdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * A new SimpleDateFormat is built on each call, in the default zone, so parsing and formatting
     * use the same local clock.
     */
    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    @Test
    public void parsesServerDates() {
        // The /Date(millis)/ form is read as epoch milliseconds, so it is compared as a Date and
        // not as local text.
        assertEquals(new Date(1620000000000L), DateHelper.parseJSONDate("/Date(1620000000000)/"));
        assertEquals("2021-05-01 10:30:00", format(DateHelper.parseJSONDate("2021-05-01 10:30:00")));
        assertEquals("2021-05-01 10:30:00", format(DateHelper.parseJSONDate("2021-05-01T10:30:00")));
        // A date with no time part is expected to parse to midnight of that day.
        assertEquals("2021-05-01 00:00:00", format(DateHelper.parseJSONDate("2021-05-01")));
        // A non-numeric body inside /Date(...)/ and plain free text are both expected to give
        // null.
        assertNull(DateHelper.parseJSONDate("/Date(soon)/"));
        assertNull(DateHelper.parseJSONDate("not a date"));
        assertNotNull(DateHelper.parseJSONDate(""));
        // getDateFormatter chooses its pattern from the shape of the input: a timestamp with
        // milliseconds and an offset gets the full pattern, and a bare date gets yyyy-MM-dd.
        assertEquals("yyyy-MM-dd'T'HH:mm:ss.SSSZ", DateHelper.getDateFormatter("2021-05-01T10:30:00.000+0200").toPattern());
        assertEquals("yyyy-MM-dd", DateHelper.getDateFormatter("2021-05-01").toPattern());

        assertEquals("2021-05-01", DateHelper.getISODateOnlyFormatted(DateHelper.getDatePreference("20210501")));
        // The spaces around the input are expected to be ignored.
        assertEquals("2021-05-01", DateHelper.getISODateOnlyFormatted(DateHelper.parseIndianDateFormatted(" 2021-05-01 ")));
        assertEquals("2021-05-01", DateHelper.getISODateOnlyFormatted(DateHelper.parseNamibianDateFormatted("210501")));
        // The Guatemala parser does not accept the dashed ISO form, so it is expected to return
        // null.
        assertNull(DateHelper.parseGuatemalaDateFormatted("2021-05-01"));
        assertTrue("2021-05-01 10:00".matches(DateHelper.c_FullDateStringRegEx));
        // Month 13 fails the pattern, so it checks the month value and not only the digit count.
        assertFalse("2021-13-01 10:00".matches(DateHelper.c_FullDateStringRegEx));
    }

    @Test
    public void rangesAndDays() throws Exception {
        Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-05-01 10:00");
        Date end = DateHelper.addDay(start, 2);

        assertTrue(DateHelper.isBetween(DateHelper.addHour(start, 1), start, end));
        // isBetween excludes both ends: the start, the end and a null date all count as outside.
        assertFalse(DateHelper.isBetween(start, start, end));
        assertFalse(DateHelper.isBetween(end, start, end));
        assertFalse(DateHelper.isBetween(null, start, end));

        // 47 hours counts as 1 day, so partial days are dropped. Swapping the ends gives a
        // negative count, and a null start gives 0.
        assertEquals(1, DateHelper.getDaysInDateRange(start, DateHelper.addHour(start, 47)));
        assertEquals(-2, DateHelper.getDaysInDateRange(end, start));
        assertEquals(0, DateHelper.getDaysInDateRange(null, end));

        assertEquals("2021-05-01 00:00:00", format(DateHelper.setTimeToMidnight(start)));
        // The just-before-midnight time is 23:59 with zero seconds and still falls on the same
        // day. Two nulls count as the same day; a single null does not.
        assertEquals("2021-05-01 23:59:00", format(DateHelper.setTimeToJustBeforeMidnight(start)));
        assertTrue(DateHelper.isSameDay(start, DateHelper.setTimeToJustBeforeMidnight(start)));
        assertFalse(DateHelper.isSameDay(start, null));
        assertTrue(DateHelper.isSameDay(null, null));
    }

    /**
     * A positive offset puts the event in the future and a negative one puts it in the past.
     */
    private static EventTimeStatus statusIn(long millisFromNow) {
        return DateHelper.getEventTimeTimeAgo(new Date(System.currentTimeMillis() + millisFromNow));
    }

    @Test
    public void scheduleStatusAgainstNow() {
        // Half a minute on top keeps the whole minutes steady while the call runs.
        EventTimeStatus early = statusIn(90 * MINUTE + 30000);
        assertEquals(EventTimeStatus.Status.EARLY, early.status);
        // 90 minutes splits into 1 hr 30 mins. The 10 mins case shows that a zero hour part is
        // left out.
        assertEquals("1 hr 30 mins", early.timeDifference);

        assertEquals("10 mins", statusIn(10 * MINUTE + 30000).timeDifference);

        // An event that started 30 minutes ago still counts as on time and shows the fixed text On
        // Time.
        EventTimeStatus onTime = statusIn(-30 * MINUTE);
        assertEquals(EventTimeStatus.Status.ON_TIME, onTime.status);
        assertEquals("On Time", onTime.timeDifference);

        EventTimeStatus late = statusIn(-(3 * HOUR + 20 * MINUTE + 30000));
        assertEquals(EventTimeStatus.Status.LATE, late.status);
        assertEquals("3 hrs 20 mins", late.timeDifference);

        // 51 hours is 2 days plus 3 hours, so it reads as 2 days 3 hrs. Exactly 24 hours uses the
        // singular, 1 day.
        EventTimeStatus days = statusIn(-(51 * HOUR + 30000));
        assertEquals(EventTimeStatus.Status.LATE, days.status);
        assertEquals("2 days 3 hrs", days.timeDifference);

        assertEquals("1 day", statusIn(-(24 * HOUR + 30000)).timeDifference);
        assertNull(DateHelper.getEventTimeTimeAgo(null));
    }
}
