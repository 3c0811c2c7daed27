/*
 * Robolectric tests of the date helpers, a version-code table and span removal. They check
 * relative-time text for future, null and last-year dates, and that day and hour comparisons
 * include the date. They also check the year-plus-day-of-year key, that the version names match
 * Android API levels, and that background spans are cleared from an EditText. Expected texts are
 * the app's Chinese strings.
 */
package com.lanbelor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * Builds a local-time date with zero seconds. month is zero-based, as with the Calendar
     * constants.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    @Test
    public void relativeTimeUsesTheNarrowestUnitAndTreatsFutureAsJustNow() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // A time one hour ahead is expected to read as just now.
        assertEquals("刚刚", DateUtils.getFormattedTime(context, new Date(now + 3600_000L)));
        assertEquals("", DateUtils.getFormattedTime(context, null));
        Date lastYear = date(Calendar.getInstance().get(Calendar.YEAR) - 1, Calendar.MARCH, 8, 7, 44);
        // A date in an earlier year is expected to use the same text as getTimeOfYear in the
        // default locale.
        assertEquals(DateUtils.getTimeOfYear(lastYear, Locale.getDefault()), DateUtils.getFormattedTime(context, lastYear));
        // In the US locale that text begins with month then day, here 03/08/.
        assertTrue(DateUtils.getTimeOfYear(lastYear, Locale.US).startsWith("03/08/"));
    }

    @Test
    public void dayComparisonsKeepTheYear() {
        // The two dates share day and time but not year, so they must not count as the same day.
        assertFalse(DateUtils.isSameDay(date(2014, Calendar.DECEMBER, 31, 10, 0), date(2015, Calendar.DECEMBER, 31, 10, 0)));
        assertFalse(DateUtils.isSameHour(date(2015, Calendar.MAY, 1, 10, 0), date(2015, Calendar.MAY, 2, 10, 0)));
        assertTrue(DateUtils.isSameMinute(date(2015, Calendar.MAY, 2, 10, 0), date(2015, Calendar.MAY, 1, 10, 0)));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(DateUtils.isYesterday(yesterday.getTime()));
        Context context = RuntimeEnvironment.getApplication();
        // Yesterday and today are expected to map to their day words.
        assertEquals("昨天", DateUtils.getDay(context, yesterday.getTime()));
        assertEquals("今天", DateUtils.getDay(context, new Date()));
    }

    @Test
    public void uniqueDayJoinsYearAndDayOfYear() {
        // The year and the day of year are joined as digits without padding: 2015 and day 8 give
        // 20158, and day 365 gives 2015365.
        assertEquals(20158L, DateUtils.getUniqueDay(date(2015, Calendar.JANUARY, 8, 0, 0)));
        assertEquals(2015365L, DateUtils.getUniqueDay(date(2015, Calendar.DECEMBER, 31, 0, 0)));
    }

    @Test
    public void versionNamesGiveTheirApiLevels() {
        // The names map to API levels 17, 18 and 22.
        assertEquals(Build.VERSION_CODES.JELLY_BEAN_MR1, VersionsUtils.ANDROID_42);
        assertEquals(Build.VERSION_CODES.JELLY_BEAN_MR2, VersionsUtils.ANDROID_43);
        assertEquals(Build.VERSION_CODES.LOLLIPOP_MR1, VersionsUtils.ANDROID_51);
    }

    @Test
    public void backgroundSpansComeOffAnEditText() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("数据新闻");
        edit.getText().setSpan(new BackgroundColorSpan(Color.YELLOW), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpanUtils.removeBackgroundColorSpans(edit, 0, 4);
        // The span covered only the first two characters. Removing over 0 to 4 must leave none.
        assertEquals(0, edit.getText().getSpans(0, 4, BackgroundColorSpan.class).length);
    }
}
