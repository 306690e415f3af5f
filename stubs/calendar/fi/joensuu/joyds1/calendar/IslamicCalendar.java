// Stand-in for the outside library fi.joensuu.joyds1.calendar, written for this project.
package fi.joensuu.joyds1.calendar;

import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

/**
 * A Hijri date backed by java.time's HijrahDate.
 */
public class IslamicCalendar extends Calendar {

    private HijrahDate date;

    /** Today's Hijri date. */
    public IslamicCalendar() {
        date = HijrahDate.now();
    }

    @Override
    public int getDay() {
        return date.get(ChronoField.DAY_OF_MONTH);
    }

    @Override
    public int getMonth() {
        return date.get(ChronoField.MONTH_OF_YEAR);
    }

    @Override
    public int getYear() {
        return date.get(ChronoField.YEAR);
    }

    @Override
    public void addDays(int days) {
        date = date.plus(days, ChronoUnit.DAYS);
    }
}
