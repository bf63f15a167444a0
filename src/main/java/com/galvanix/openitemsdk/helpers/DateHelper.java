/*
 * Converts between Date values and the text forms used across the SDK, and does calendar
 * arithmetic on dates. The parse...Formatted methods each try one fixed pattern and return null
 * when it does not match, while getDateFormatter tries several patterns in turn and returns the
 * first that reads the string. Several formatters are created on first request and kept in static
 * fields, so every later caller gets that same instance; the other methods build a fresh
 * SimpleDateFormat or Calendar on each call. The arithmetic helpers load the date into a Calendar
 * in the default time zone, shift one field and return the result, and getEventTimeTimeAgo turns
 * the gap between now and a given time into an early, on-time or late label.
 */
package com.galvanix.openitemsdk.helpers;

import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.galvanix.openitemsdk.utils.Crashlytics;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper
{
    /**
     * Log tag passed to Crashlytics when parseJSONDate cannot read a parenthesised value.
     */
    private static final String TAG = DateHelper.class.getSimpleName();

    /**
     * Lazily built by getGuatemalaFormatter and then reused by getGuatemalaDateFormatted.
     */
    private static SimpleDateFormat _dateFormatGuatemala;

    public static String getGuatemalaDateFormatted(Date date) { return getGuatemalaFormatter().format(date); }

    /**
     * Built only when the field is still null, so the first call creates the day/month/year
     * formatter and every later call returns that same object.
     */
    public static SimpleDateFormat getGuatemalaFormatter() {
        if (_dateFormatGuatemala == null) {
            _dateFormatGuatemala = new SimpleDateFormat("dd/MM/yyyy");
        }
        return _dateFormatGuatemala;
    }

    /**
     * Uses a new formatter rather than the cached one, and does not trim, so leading spaces make
     * the parse fail and return null.
     */
    public static Date parseGuatemalaDateFormatted(String dateString) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Trims first, so surrounding spaces are accepted; a null argument throws NullPointerException
     * from trim, which the ParseException handler does not catch.
     */
    public static Date parseIndianDateFormatted(String dateString) {
        try {
            String dateTrimmed = dateString.trim();
            return new SimpleDateFormat("yyyy-MM-dd").parse(dateTrimmed);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same day/month/year pattern as the Guatemala parser, but the input is trimmed before
     * parsing.
     */
    public static Date parseMalawiDateFormatted(String dateString) {
        try {
            String dateTrimmed = dateString.trim();
            return new SimpleDateFormat("dd/MM/yyyy").parse(dateTrimmed);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads a six-digit year-month-day value; SimpleDateFormat places the two-digit year within 80
     * years before and 20 years after the moment the formatter was created.
     */
    public static Date parseNamibianDateFormatted(String dateString) {
        try {
            String dateTrimmed = dateString.trim();
            return new SimpleDateFormat("yyMMdd").parse(dateTrimmed);
        } catch (ParseException e) {
            return null;
        }
    }


    /// <summary>
    /// Formats a date as a "Preference" type of date
    /// </summary>
    public static String getDatePreferenceAsString(Date date)
    {
        // Eight digits, year then month then day, which is the layout getDatePreference reads back
        // by position.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    /// <summary>
    /// Parses a date as a "Preference" type of date
    /// </summary>
    public static Date getDatePreference(String date)
    {
        // Null or empty input skips parsing and falls through to the current time.
        if (!StringHelper.isNullOrEmpty(date))
        {
            try
            {
                // Fixed offsets: characters 0-3 are the year, 4-5 the month and 6-7 the day; a
                // string shorter than eight characters or with non-digits throws and is caught
                // below.
                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(4, 6));
                int day = Integer.parseInt(date.substring(6, 8));

                // The Calendar starts at the current moment and only year, month and day are set,
                // so the returned Date keeps the current time of day.
                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, the stored month is not
                cal.set(year, month - 1, day);
                return cal.getTime();
            }
            catch (Exception ex)
            {
                // Ignore error
            }
        }
        // Any unreadable value yields now rather than null, so callers always get a usable Date.
        return new Date();
    }

    public static boolean isBetween(Date date, Date begin, Date end)
    {
        try
        {
            if (date == null || begin == null || end == null)
            {
                return false;
            }
            else
            {
                // Both bounds are exclusive: a date equal to begin or end returns false.
                return date.after(begin) && date.before(end);
            }
        } catch (Exception ex)
        {
            return false;
        }
    }
    /**
     * Constant formatting string for date:
     */
    public static final String c_FullDateString = "yyyy-MM-dd HH:mm";
    /**
     * Constant Regular Expression of Date with Year, month and day with 24 hours depiction
     */
    public static final String c_FullDateStringRegEx = "^\\d{4}-(0[1-9]|1[0-2])-[0-3]\\d\\s([0-1][0-9]|2[0-3]):[0-5]\\d$";

    /**
     * Constant formatting string for date with seconds:
     */
    public static final String c_FullDateStringWithSeconds = "yyyy-MM-dd HH:mm:ss";
    /**
     * Constant Regular Expression of Date with Seconds
     */
    public static final String c_FullDateStringWithSecondsRegEx = "^\\d\\d\\d\\d-(0?[1-9]|1[0-2])-(0?[1-9]|[12][0-9]|3[01]) (00|[0-9]|1[0-9]|2[0-3]):([0-9]|[0-5][0-9]):([0-9]|[0-5][0-9])$";

    /**
     * Cached slash-separated formatter, created on first use by getDateOnlyFormatter.
     */
    private static SimpleDateFormat _dateOnlyFormatter;
    public static SimpleDateFormat getDateOnlyFormatter(){
        if(_dateOnlyFormatter==null) {
            _dateOnlyFormatter=new SimpleDateFormat("yyyy/MM/dd");
        }
        return _dateOnlyFormatter;
    }

    public static String getDateOnlyFormatted(Date date){
        return getDateOnlyFormatter().format(date);
    }

    /**
     * Returns the first known formatter that can parse the given string, or null if none can.
     */
    public static SimpleDateFormat getDateFormatter(String dateString)
    {
        try
        {
            // Tried first, so a full timestamp is matched here before the date-only pattern gets a
            // chance. parse(String) only needs a matching prefix, so text after the seconds is
            // still accepted by this pattern.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.parse(dateString);
            return format;
        }
        catch (Exception ex)
        {
            try
            {
                // This returns the shared cached instance, not a new one. It must read the whole
                // string, or a timestamp would be taken for its date.
                SimpleDateFormat isoFormat = getISODateOnlyFormatter();
                ParsePosition position = new ParsePosition(0);
                isoFormat.parse(dateString, position);
                if (position.getIndex() != dateString.length()) {
                    throw new ParseException(dateString, position.getIndex());
                }
                return isoFormat;
            }
            catch (Exception ex1)
            {
                try
                {
                    // Full month name between day and year, read in the default locale.
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy");
                    format.parse(dateString);
                    return format;
                }
                catch (Exception ex2)
                {
                    try
                    {
                        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
                        format.parse(dateString);
                        return format;
                    }
                    catch (Exception ex3)
                    {
                        try
                        {
                            // Tried last; a value with a 'T' separator fails the earlier patterns
                            // because the first expects a space and the date-only check rejects
                            // the leftover characters.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            format.parse(dateString);
                            return format;
                        }
                        catch (Exception ex4)
                        {
                            // Every pattern failed, so the caller gets null rather than a
                            // formatter.
                            return null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared date-only formatter; getDateFormatter may return this same instance to its callers.
     */
    private static SimpleDateFormat _isoDateOnlyFormatter;
    public static SimpleDateFormat getISODateOnlyFormatter(){
        if(_isoDateOnlyFormatter==null) {
            _isoDateOnlyFormatter=new SimpleDateFormat("yyyy-MM-dd");
        }
        return _isoDateOnlyFormatter;
    }

    public static String getISODateOnlyFormatted(Date date){
        return getISODateOnlyFormatter().format(date);
    }

    public static String serializeDate(Date date)
    {
        if (date != null)
        {
            // Same pattern as c_FullDateStringWithSeconds and the first pattern getDateFormatter
            // tries, so serialized values are recognised by it.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        }
        // Null dates serialize to an empty string instead of throwing.
        return "";
    }


    /**
     * The month is handed straight to Calendar, so it is zero-based: 0 is January and 11 is
     * December.
     */
    public static Date getDate(int year, int month, int day)
    {
        Calendar cal = Calendar.getInstance();
        year = year < 0 ? 0 : year;
        // A negative month is replaced by 1, which Calendar reads as February; a negative year
        // becomes 0 and a negative day becomes 1.
        month = month < 0 ? 1 : month;
        day = day < 0 ? 1 : day;
        // Calendar is lenient by default, so an out-of-range day rolls over, e.g. month 0 with day
        // 32 gives the first day of month 1; the time of day stays at the current time.
        cal.set(year, month, day);
        return cal.getTime();
    }

    private static SimpleDateFormat _datetimeFormatter;
    public static SimpleDateFormat getDateTimeFormatter(){
        if(_datetimeFormatter==null) {
            _datetimeFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return _datetimeFormatter;

    }

    private static SimpleDateFormat _timeOnlyFormatter;
    public static SimpleDateFormat getTimeOnlyFormatter(){
        if(_timeOnlyFormatter==null) {
            _timeOnlyFormatter=new SimpleDateFormat("HH:mm");
        }
        return _timeOnlyFormatter;
    }

    private static SimpleDateFormat _timeOnlySecondsFormatter;
    public static SimpleDateFormat getTimeOnlySecondsFormatter(){
        if(_timeOnlySecondsFormatter==null) {
            _timeOnlySecondsFormatter=new SimpleDateFormat("HH:mm:ss");
        }
        return _timeOnlySecondsFormatter;
    }

    public static boolean isToday(Date sDate){
        Date today = new Date();
        return isSameDay(today, sDate);
    }

    private static SimpleDateFormat _dateTimeMillisecondFormatter;
    public static SimpleDateFormat getDateTimeMillisecondFormatter(){
        if(_dateTimeMillisecondFormatter==null) {
            _dateTimeMillisecondFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }
        return _dateTimeMillisecondFormatter;

    }
    public static String getDateTimeMillisecondFormatted(){
        return getDateTimeMillisecondFormatter().format(new Date());
    }
    public static String getDateTimeMillisecondFormatted(Date date) {
        return getDateTimeMillisecondFormatter().format(date);
    }


    private static SimpleDateFormat _dateTimeFileNameFormatter;
    public static SimpleDateFormat getDateTimeFileNameFormatter(){
        if(_dateTimeFileNameFormatter==null) {
            // Locale.US fixes the digits and calendar used, so names built from this stamp do not
            // change with the device locale.
            _dateTimeFileNameFormatter=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        }
        return _dateTimeFileNameFormatter;

    }
    public static String getDateTimeFileNameFormatted(){
        return getDateTimeFileNameFormatter().format(new Date());
    }

    public static String getDateTimeFileNameFormatted(Date date){
        if(date==null)
            return "";
        return getDateTimeFileNameFormatter().format(date);
    }

    public static String getDefaultDateTimeFormatted(Date date)
    {
        return getDateTimeFormatter().format(date);
    }

    public static String getDefaultDateTimeFormatted(long ticks)
    {
        // Zero ticks is treated as "no time" and yields an empty string instead of the epoch.
        if (ticks == 0)
            return "";
        Date date = new Date(ticks);
        return getDateTimeFormatter().format(date);
    }

    /**
     * Method to parse date received from server
     */
    public static Date parseJSONDate(String jsonDateString) {

        // Null or empty input returns the current time, not null.
        if (StringHelper.isNullOrEmpty(jsonDateString))
            return new Date();
        // Values shaped like "/Date(123456)/" carry milliseconds since the epoch between the
        // parentheses; anything else goes to StringHelper.parseDateTime.
        if (jsonDateString.contains("("))
        {
            try
            {
                // Takes the text between the first "(" and the first ")"; for "(123456)" that is
                // "123456", giving a Date 123456 ms after the epoch. A missing ")" or extra
                // characters such as "+0100" after the digits make this or Long.valueOf throw.
                String substring = jsonDateString.substring(jsonDateString.indexOf("(")+1, jsonDateString.indexOf(")"));

                long time = Long.valueOf(substring);
                return new Date(time);
            }
            catch (Exception ex)
            {

                // Parse failures are logged and reported as null, unlike the empty case above
                // which returns now.
                Crashlytics.getInstance().recordException(TAG, "[parseJSONDate] Parsing Exception: " + ex.getMessage(), ex);
                return null;
            }
        }
        else
            return StringHelper.parseDateTime(jsonDateString);

    }

    public static Date getDateFromDatePicker(DatePicker datePicker){
        // DatePicker months are zero-based like Calendar's, so the value passes to calendar.set
        // unchanged; the time of day is the current one.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    public static Date setTimeToMidnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date setTimeToJustBeforeMidnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The result is 23:59:00.000, so times within the last minute of the day fall after it.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getTodayDate() {
        return setTimeToMidnight(new Date());
    }



    public static boolean isSameDay(Date date1, Date date2) {
        boolean sameDay = false;
        if (date1 == null && date2 == null) {
            sameDay =  true;
        } else if (date1 == null && date2 != null) {
            sameDay =  false;
        } else if (date1 != null && date2 == null) {
            sameDay =  false;
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Both dates are reduced to year-month-day text in the default time zone, so any two
            // times on the same calendar day compare equal regardless of hour.
            sameDay =  sdf.format(date1).equals(sdf.format(date2));
        }

        return sameDay;
    }

    public static Date addDay (Date date, int days){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Negative counts move backwards; Calendar carries the change across month and year
        // boundaries.
        calendar.add(Calendar.DAY_OF_YEAR, days);

        return calendar.getTime();
    }

    public static Date addHour (Date date, int hours){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);

        return calendar.getTime();
    }

    public static Date subHour (Date date, int hours){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracts by adding the negated count, so a negative argument moves the date forward.
        calendar.add(Calendar.HOUR, -hours);

        return calendar.getTime();
    }

    public static Date addSeconds (Date date, int seconds){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, seconds);

        return calendar.getTime();
    }

    public static Date addMinutes (Date date, int minutes){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);

        return calendar.getTime();
    }

    public static Date addMonth (Date date, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, month);

        return calendar.getTime();
    }

    public static Date addYear (Date date, int year){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, year);

        return calendar.getTime();
    }




    public static Date getDateUTC(Date date){

        if(date==null)
            return null;

        Date today = new Date();
        // getTimezoneOffset is the local offset in minutes, positive west of UTC; in a zone at
        // UTC+2 it is -120, so the date moves back two hours. The offset is taken at the current
        // moment, not at the given date.
        int offSet = today.getTimezoneOffset() ;
        return addMinutes(date, offSet);
    }

    public static Date getDateLocal(Date date){

        if(date==null)
            return null;

        Date today = new Date();
        int offSet = today.getTimezoneOffset() ;
        // Negating the offset undoes getDateUTC: with -120 this adds 120 minutes.
        return addMinutes(date, offSet * -1);
    }

    public static boolean IsDateUTCAfterSeconds(Date date, int secondsFromNow){
        // Shifts now plus the given seconds into UTC with getDateUTC and checks whether the date
        // is later than that; a null date throws NullPointerException.
        return date.after(getDateUTC(addSeconds(new Date(), secondsFromNow)));
    }

    public static String getCaseFormattedDate(Date caseDate){
        // Uses Android's DateFormat with the same year-month-day layout as the ISO date-only
        // formatter; null gives an empty string.
        return (caseDate != null) ? DateFormat.format("yyyy-MM-dd", caseDate).toString() : "";
    }

    public static long getDaysInDateRange(Date startDate, Date endDate){
        long daysInDateRange = 0;

        if(startDate!= null && endDate != null) {
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(startDate);
            long startTimeMillis = calendar.getTimeInMillis();

            calendar.setTime(endDate);
            long endTimeMillis = calendar.getTimeInMillis();
            long timeDifferenceInMillis = endTimeMillis - startTimeMillis;
            // Milliseconds are divided down to seconds, minutes and hours, each step truncating
            // toward zero, before dividing by 24.
            long timeDifference = timeDifferenceInMillis/1000;
            timeDifference /= 60;
            timeDifference /= 60;
            // Only whole days count: 36 hours gives 1 and 23 hours gives 0; an end before the
            // start gives a negative or zero result.
            daysInDateRange = timeDifference / 24;
        }

        return daysInDateRange;
    }

    private static String formatEventStatusTime(long time, String timeUnit) {
        // Negative values are printed without their sign, while isPlural still gets the signed
        // value, so -1 and 1 stay singular.
        return (time < 0 ? String.valueOf(time*-1) : time) + " " +timeUnit + isPlural(time);
    }

    public static EventTimeStatus getEventTimeTimeAgo(Date actual) {

        try
        {
            Date today = new Date();
            // Positive diff means the event time is in the past, negative means it is still ahead.
            long diff = today.getTime() - actual.getTime();
            // Java's remainder keeps the sign of diff, so for a future time the minute and hour
            // parts are negative as well; 150 minutes ago gives days 0, hours 2, minutes 30.
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            String comparisonWording = "0";
            EventTimeStatus.Status status = EventTimeStatus.Status.NO_SCHEDULE;
            // Any negative part means the event is in the future, checked from the largest unit
            // down so the label starts with the largest nonzero unit.
            if (diffDays < 0) {
                comparisonWording = diffHours < 0 ? formatEventStatusTime(diffDays, "day") + " " + formatEventStatusTime(diffHours, "hr") : formatEventStatusTime(diffDays, "day");
                status = EventTimeStatus.Status.EARLY;
            } else if (diffHours < 0) {
                comparisonWording = diffMinutes < 0 ? formatEventStatusTime(diffHours, "hr") + " " + formatEventStatusTime(diffMinutes, "min") : formatEventStatusTime(diffHours, "hr");
                status = EventTimeStatus.Status.EARLY;
            } else if (diffMinutes < 0) {
                comparisonWording = formatEventStatusTime(diffMinutes, "min");
                status = EventTimeStatus.Status.EARLY;
            } else if (diffDays > 0) {
                comparisonWording = diffHours > 0 ? formatEventStatusTime(diffDays, "day") + " " + formatEventStatusTime(diffHours, "hr") : formatEventStatusTime(diffDays, "day");
                status = EventTimeStatus.Status.LATE;
            } else if (diffHours <= 1) {
                comparisonWording = "On Time";
                status = EventTimeStatus.Status.ON_TIME;
            } else if (diffHours > 0) {
                comparisonWording = diffMinutes > 0 ? formatEventStatusTime(diffHours, "hr") + " " + formatEventStatusTime(diffMinutes, "min") : formatEventStatusTime(diffHours, "hr");
                status = EventTimeStatus.Status.LATE;
            } else if (diffMinutes > 0) {
                comparisonWording = formatEventStatusTime(diffMinutes, "min");
                status = EventTimeStatus.Status.LATE;
            }

            EventTimeStatus eventTimeStatus = new EventTimeStatus();
            eventTimeStatus.timeDifference = comparisonWording;
            eventTimeStatus.status = status;

            return eventTimeStatus;
        }
        catch (Exception ex) {
            // A null actual date throws inside the try and is reported as null instead of a
            // status.
            return null;
        }
    }

    private static String isPlural(long val) {
        // Only magnitudes above one get the "s" suffix, so 0 and ±1 stay singular.
        if (val < -1 || val > 1) {
            return "s";
        }
        return "";
    }
}
