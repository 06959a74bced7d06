/*
 * Turns an epoch-millisecond moment into a short label relative to the device clock, such as "3
 * hours ago". Once more than nine whole days have passed, it gives the full date and time instead.
 * Each unit is the elapsed time divided by that unit's length, rounded down.
 */
package app.date;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RelativeDateUtils {
    /**
     * Day counts indexed by Calendar's 0-based month; February has 28 here.
     */
    public static final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public long timestamp;

    public static String changeDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        now.setTimeInMillis(System.currentTimeMillis());
        int nowMonth = now.get(Calendar.MONTH);

        long daysInThatMonth = daysInMonth[month];
        long daysInThatYear = 365;
        if (isLeapYear(year)) {
            daysInThatYear = 366;
        }

        long ms = System.currentTimeMillis() - timestamp;
        long second = ms / 1000;
        long minute = ms / (1000 * 60);
        long hour = ms / (1000 * 60 * 60);
        long days = ms / (1000 * 60 * 60 * 24);
        long months = ms / (daysInThatMonth * 1000 * 60 * 60 * 24);
        long year_ = ms / (daysInThatYear * 1000 * 60 * 60 * 24);

        String date = "";

        // The branch order decides the label: 1 to 6 days are counted in days, 7 to 9 days all
        // give "1 week ago", and 10 or more give the full date, so 8 days back gives "1 week ago".
        if (days > 9) {
            date = getTimeDate(timestamp);
        } else if (days < 7 && days >= 1) {
            date = (days == 1 ? days + " day ago" : days + " days ago");
        } else if (days >= 7) {
            date = "1 week ago";
        } else if (hour <= 24 && hour >= 1) {
            date = (hour == 1 ? hour + " hour ago" : hour + " hours ago");
        } else if (minute <= 60 && minute >= 1) {
            date = (minute == 1 ? minute + " minute ago" : minute + " minutes ago");
        } else if (second <= 60 && second >= 1) {
            date = (second == 1 ? second + " second ago" : second + " seconds ago");
        } else if (second > 60 || second < 1) {
            date = "";
        }
        return date;
    }

    public static String getTimeDate(long timestamp) {
        try {
            long time = timestamp;
            Date date = new Date(time);
            // HH is the 24-hour clock, as used in DateUtils.
            Format format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());
            String s = format.format(date);
            return s;
        } catch (Exception e) {
        }
        return "date";
    }

    public static boolean isLeapYear(int year) {
        // && binds tighter than ||, so 2024 and 2000 are leap years but 1900 is not.
        return (year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0);
    }
}
