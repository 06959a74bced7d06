package app.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;

/** The date texts the jobs show and the day lists the step history is keyed by. */
public class DateUtilsTest {
    private static long at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min, 5);
        return c.getTimeInMillis();
    }

    @Test
    public void formatsHaveAnUnpaddedMonthAndTwoDigitDay() {
        long t = at(2024, 3, 7, 21, 4);
        assertEquals("2024-3-07", DateUtils.getTimeDate(t));
        assertEquals("2024-3-07 21:04:05", DateUtils.getTimeDateFull(t));
        assertEquals("2024.3.07", DateUtils.getTimeDateWithDot(t));
    }

    /** Posts, comments and notifications older than nine days show the full date on the 24-hour clock. */
    @Test
    public void oldAfternoonTimeShowsOnTheTwentyFourHourClock() {
        assertEquals("2024-3-07 21:04:05", RelativeDateUtils.changeDate(at(2024, 3, 7, 21, 4)));
    }

    @Test
    public void daysBetweenIncludeBothEndsAcrossAMonth() {
        assertEquals(Arrays.asList("2024-2-28", "2024-2-29", "2024-3-01"),
                DateUtils.getDaysBetweenDatesIncluded("2024-2-28", "2024-3-01"));
    }

    @Test
    public void timeWindowHoldsNowOnlyBetweenItsEnds() {
        long now = System.currentTimeMillis();
        assertTrue(DateUtils.IsTimeIsBetween(now - 60_000, now + 60_000));
        assertFalse(DateUtils.IsTimeIsBetween(now + 60_000, now + 120_000));
    }
}
