package com.lanbelor.android.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Simple utilities that help converting and formatting {@link Date} objects
 */
public class DateUtils
{
    /**
     * @return {@code true} if the two dates have the same year
     */
    public static boolean isSameYear(Date date1, Date date2)
    {
        // All comparisons here use the default time zone and calendar returned by
        // Calendar.getInstance().
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * @return {@code true} if the two dates have the same month
     */
    public static boolean isSameMonth(Date date1, Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    /**
     * @return {@code true} if the two dates have the same day of the year
     */
    public static boolean isSameDay(Date date1, Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        // The year is compared too, since DAY_OF_YEAR alone repeats every year.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return {@code true} if the two dates have the same hour
     */
    public static boolean isSameHour(Date date1, Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        // The hour is compared within the same calendar day, so 10:00 today and 10:00 tomorrow
        // differ.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                && cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return {@code true} if the two dates have the same minute, or if date2 is before date1
     */
    public static boolean isSameMinute(Date date1, Date date2)
    {
        // A date2 earlier than date1 counts as the same minute. getFormattedTime relies on this to
        // show future dates as just now.
        if (date2.before(date1))
            return true;

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                && cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)
                && cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE);
    }

    /**
     * @return {@code true} if this date is {@link Date} 'Today'
     */
    public static boolean isToday(Date date)
    {
        return isSameDay(date, new Date());
    }

    /**
     * @return {@code true} if this date is 'Yesterday'
     */
    public static boolean isYesterday(Date date)
    {
        Calendar calDate = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();

        calDate.setTime(date);
        calNow.setTime(new Date());
        // step back one day so that year boundaries are handled
        calNow.add(Calendar.DAY_OF_YEAR, -1);

        return calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)
                && calDate.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Convert a date to "date", i.e Jan 8
     *
     * @param date The date to convert to string
     * @return The converted string
     */
    public static String getDayOfYear(Date date)
    {
        String formatedDate;
        // Dates in the current year omit the year. Month names follow the default locale.
        if (isSameYear(date, new Date()))
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
            formatedDate = dateFormat.format(date);
        }
        else
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            formatedDate = dateFormat.format(date);
        }
        return formatedDate;
    }

    /**
     * Convert a date to "month/day time", i.e MM/dd, HH:mm
     *
     * @param date   The date to convert to string
     * @param locale The {@link Locale} to use
     * @return The converted string
     */
    public static String getTimeOfYear(Date date, Locale locale)
    {
        String formatedTime;
        // Same rule as getDayOfYear: the year appears only outside the current year. Hours use the
        // 24-hour clock.
        if (isSameYear(date, new Date()))
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd, HH:mm", locale);
            formatedTime = dateFormat.format(date);
        }
        else
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, HH:mm", locale);
            formatedTime = dateFormat.format(date);
        }
        return formatedTime;
    }

    /**
     * Get a formatted time by calculating the max interval from the current date to the target date. Supported output
     * are 'Just now', 'X minutes ago', 'X hours ago', 'X days ago' or a date formatted using {{@link #getTimeOfYear(Date, Locale)}
     *
     * @param context    The context to get string resource from
     * @param targetDate The date to calculate the time for
     * @return The formatted time
     */
    public static String getFormattedTime(Context context, Date targetDate)
    {
        // A null target gives an empty string rather than a failure.
        if (targetDate == null)
            return "";

        Locale currentLocale = context.getResources()
                                      .getConfiguration().locale;

        final Date now = new Date();
        final Calendar nowCal = Calendar.getInstance();
        final Calendar targetCal = Calendar.getInstance();

        nowCal.setTime(now);
        targetCal.setTime(targetDate);

        // The checks run from the narrowest unit up, so each difference is taken inside the next
        // larger unit. For example, 09:50 to 14:05 on one day gives 5 hours, not 4.
        if (isSameMinute(targetDate, now))
            return context.getString(R.string.just_now);
        else if (isSameHour(targetDate, now))
            return nowCal.get(Calendar.MINUTE) - targetCal.get(Calendar.MINUTE) + context.getString(R.string.minutes_ago);
        else if (isSameDay(targetDate, now))
            return nowCal.get(Calendar.HOUR_OF_DAY) - targetCal.get(Calendar.HOUR_OF_DAY) + context.getString(R.string.hours_ago);
        else if (isSameMonth(targetDate, now))
            return nowCal.get(Calendar.DAY_OF_YEAR) - targetCal.get(Calendar.DAY_OF_YEAR) + context.getString(R.string.days_ago);
        else
            return getTimeOfYear(targetDate, currentLocale);
    }

    /**
     * Get the formatted time and time of day by appending the time to the calculated date returned by
     * {{@link #getDay(Context, Date)}
     *
     * @param context The context to get strings resources from
     * @param date    The date to determine the relative date of
     * @param locale  The {@link Locale} to use
     * @return The formatted time and time of day.
     * <p/>
     * ie: "Today 18:25", "Yesterday 21:38", "Mar 12 07:44"
     */
    public static String getTimeOfDay(Context context, Date date, Locale locale)
    {
        // Always gives 24-hour time, appended after a space to Today, Yesterday or the
        // getDayOfYear text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formatedTime = dateFormat.format(date);

        return getDay(context, date) + " " + formatedTime;
    }

    /**
     * Given the supplied date, get the relative date to today such as 'Today', 'Yesterday' or the actual date string
     * as returned by {{@link #getDayOfYear(Date)}
     *
     * @param context The context to get strings resources from
     * @param date    The date to determine the relative date of
     * @return A string representing the relative date of 'date'
     */
    public static String getDay(Context context, Date date)
    {
        if (isToday(date))
            return context.getString(R.string.today);
        else if (isYesterday(date))
            return context.getString(R.string.yesterday);
        else
            return getDayOfYear(date);
    }

    /**
     * @return A 'unique' number for the current day, as a {@code long}. Doesn't contain any separators such as '-' for
     * example
     */
    public static long getUniqueDay(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        int dayOfTheYear = cal.get(Calendar.DAY_OF_YEAR);
        // The digits of year and day are joined without padding: day 8 of year Y gives Y followed
        // by 8, and day 300 gives Y followed by 300. The last day of one year therefore yields a
        // larger number than the first day of the next.
        return Long.parseLong(year + "" + dayOfTheYear);
    }

    /**
     * @return The formatted date
     */
    public static String getFormatDate(Date date)
    {
        // Null gives an empty string. Otherwise the same 24-hour pattern is used in every locale.
        return (date == null) ? "" : new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }

    /**
     * @return how many minutes has passed from midnight
     */
    public static int getMinuteOfDay()
    {
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);

        // Ranges from 0 to 1439; for example, 13:05 gives 13 * 60 + 5 = 785.
        return currentHour * 60 + currentMinute;
    }
}
