/*
 * Converts between epoch milliseconds and date strings using the default locale and time zone.
 * Most methods use the "yyyy-M-dd" pattern, where the month has no leading zero but the day has
 * two digits. Strings are either split at their hyphens or parsed with SimpleDateFormat, and each
 * call creates its own formatter. The formatting helpers return the literal "date" if anything
 * throws. Parse failures are printed and leave either a null date or a zero result.
 */
package app.date;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats both bounds and the current time as whole-second strings and parses them back, which
     * drops the milliseconds. Returns true when now lies in the range, with both ends included.
     * Returns false if now is outside the range or a string fails to parse.
     */
    public static boolean IsTimeIsBetween(long fromTime, long toTime) {

        try {
            SimpleDateFormat dates = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());
            Date expireDate = dates.parse(getTimeDateFull(toTime));

            Date fromDate = dates.parse(getTimeDateFull(fromTime));
            Date currentDate = dates.parse(getTimeDateFull(System.currentTimeMillis()));
            if (currentDate != null) {
                if (isDateInBetweenIncludingEndPoints(fromDate, expireDate, currentDate)) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * month is 0-based, as Calendar.set expects. Age drops by one when today's month and day
     * fall before the birth date's month and day.
     */
    public static String getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // set keeps the current time of day, which does not matter because only year, month and
        // day are compared below.
        dob.set(year, month, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Example with month 5 (June): born 2000-06-10 and today 2024-06-09 gives 24 years, and
        // since the 9th is before the 10th the result is 23.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        Integer ageInt = new Integer(age);

        return ageInt.toString();
    }

    /**
     * Splits the string at its first and last hyphen and returns the number after the last one, so
     * "1990-7-04" gives 4. Null input returns 0. A string with no hyphen throws
     * StringIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException,
     * because neither is caught here.
     */
    public static int getDay(String dob) {
        try {
            int firstHyphen = dob.indexOf("-");
            int secondHyphen = dob.lastIndexOf("-");
            int dayPart1 = Integer.parseInt(dob.substring(0, firstHyphen));
            int day = Integer.parseInt(dob.substring(firstHyphen + 1, secondHyphen));
            int dayPart3 = Integer.parseInt(dob.substring(secondHyphen + 1, dob.length()));

            return dayPart3;
        }catch (NullPointerException e){

            return 0;
        }
    }

    /**
     * Parses with "yyyy-M-dd" and formats the day back as two digits, so "1990-7-4" gives "04". If
     * parsing fails the date stays null and format throws.
     */
    public static String getDayOfDob(String dob) {
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        Date expireDate = null;
        try {
            expireDate = dates.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String day = new SimpleDateFormat("dd", Locale.getDefault()).format(expireDate);

        return day;
    }

    /**
     * Both ends are inclusive, giving one "yyyy-M-dd" string per calendar day from the start's
     * midnight. An end before the start gives an empty list, and an unparseable bound leaves it
     * null, so getTime throws.
     */
    public static ArrayList<String> getDaysBetweenDatesIncluded(String startDate, String endDate) {
        ArrayList<String> datesInRange = new ArrayList<>();
        ArrayList<Date> dates = new ArrayList<>();
        Date fromDate = null  , toDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());

        try {
            fromDate = dateFormat.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            toDate = dateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long toTime = toDate.getTime();
        long curTime = fromDate.getTime();

        // Example: "2024-1-30" to "2024-2-02" gives "2024-1-30", "2024-1-31", "2024-2-01" and
        // "2024-2-02".
        while (curTime <= toTime) {
            dates.add(new Date(curTime));
            // Calendar.add steps one calendar day, keeping local midnight.
            Calendar step = Calendar.getInstance();
            step.setTimeInMillis(curTime);
            step.add(Calendar.DAY_OF_YEAR, 1);
            curTime = step.getTimeInMillis();
        }

        for (int i = 0; i < dates.size(); i++) {
            Date kDate = dates.get(i);
            datesInRange.add(dateFormat.format(kDate));
        }

        return datesInRange;
    }

    /**
     * Returns the number between the first and last hyphen, 1-based as written, so "1990-7-04"
     * gives 7. Null returns 0, and other bad input throws as in getDay.
     */
    public static int getMonth(String dob) {
        try {
            int firstHyphen = dob.indexOf("-");
            int secondHyphen = dob.lastIndexOf("-");
            int dayPart1 = Integer.parseInt(dob.substring(0, firstHyphen));
            int month = Integer.parseInt(dob.substring(firstHyphen + 1, secondHyphen));
            int dayPart3 = Integer.parseInt(dob.substring(secondHyphen + 1, dob.length()));

            return month;
        } catch (NullPointerException e) {

            return 0;
        }
    }

    /**
     * Formats the month back with "M", so it is 1-based and unpadded: "1990-07-04" gives "7". An
     * unparseable string leaves a null date and format throws.
     */
    public static String getMonthOfDob(String dob) {
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        Date expireDate = null;
        try {
            expireDate = dates.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String month = new SimpleDateFormat("M", Locale.getDefault()).format(expireDate);

        return month;
    }

    /**
     * Formats a moment on 5 March 2024 as "2024-3-05" in local time.
     */
    public static String getTimeDate(long timestamp) {
        try {
            long time = timestamp;
            Date date = new Date(time);
            Format format = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
            String s = format.format(date);
            return s;
        } catch (Exception e) {
        }
        return "date";
    }

    /**
     * Uses the same date pattern plus 24-hour time; IsTimeIsBetween parses this exact string back.
     */
    public static String getTimeDateFull(long timestamp) {
        try {
            long time = timestamp;
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());
            String s = format.format(date);
            return s;
        } catch (Exception e) {
        }
        return "date";
    }

    /**
     * Uses dots instead of hyphens, so 5 March 2024 gives "2024.3.05".
     */
    public static String getTimeDateWithDot(long timestamp) {
        try {
            long time = timestamp;
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.M.dd", Locale.getDefault());
            String s = format.format(date);
            return s;
        } catch (Exception e) {
        }
        return "date";
    }

    /**
     * Formats only the local time of day, on the 24-hour clock.
     */
    public static String getTimeFull(long timestamp) {
        try {
            long time = timestamp;
            Date date = new Date(time);
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String formattedDate = df.format(date);
            return formattedDate;
        } catch (Exception e) {
        }
        return "date";
    }

    /**
     * Formats now as a date-only string and parses it back, which gives the epoch milliseconds of
     * today's local midnight. Returns 0 if parsing fails.
     */
    public static long getTimeStamp() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        String startingDate = df.format(c.getTime());
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        long time = 0L;
        try {
            time = dates.parse(startingDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Finds today's local midnight the same way, steps back one calendar day with Calendar.add,
     * and round-trips once more through the date string. The result is yesterday's local midnight,
     * or 0 if the last parse fails.
     */
    public static long getTimeStampOf_1DayBack() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        String startingDate = df.format(c.getTime());
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        Date expireDate = null;
        try {
            expireDate = dates.parse(startingDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar currentDate = Calendar.getInstance(); //Get the current date
        currentDate.setTime(expireDate); //set the current date you have to decrease

        currentDate.add(Calendar.DAY_OF_YEAR, -1); //decrease date here

        SimpleDateFormat nextdateformatter = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());

        String yesterday = nextdateformatter.format(currentDate.getTime());
        long timeStamp = 0;

        SimpleDateFormat nextFormatter = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());

        try {
            timeStamp = nextFormatter.parse(yesterday).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * Returns the number before the first hyphen, so "1990-7-04" gives 1990. Null input, or a
     * string with fewer than two hyphens, returns 0 because StringIndexOutOfBoundsException is
     * also caught here.
     */
    public static int getYear(String dob) {
        try {
            int firstHyphen = dob.indexOf("-");
            int secondHyphen = dob.lastIndexOf("-");
            int dayPart1 = Integer.parseInt(dob.substring(0, firstHyphen));
            int day = Integer.parseInt(dob.substring(firstHyphen + 1, secondHyphen));
            int dayPart3 = Integer.parseInt(dob.substring(secondHyphen + 1, dob.length()));

            return dayPart1;
        } catch (NullPointerException | StringIndexOutOfBoundsException e) {

            return 0;
        }
    }

    /**
     * Formats the year back as four digits; an unparseable string leaves a null date and format
     * throws.
     */
    public static String getYearOfDob(String dob) {
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        Date expireDate = null;
        try {
            expireDate = dates.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(expireDate);

        return year;
    }

    /**
     * True when the date equals min or max or lies between them. A null argument throws
     * NullPointerException.
     */
    public static boolean isDateInBetweenIncludingEndPoints(Date min, Date max, Date date) {
        return !(date.before(min) || date.after(max));
    }

}
