// Stand-in for the outside library fi.joensuu.joyds1.calendar, written for this project.
package fi.joensuu.joyds1.calendar;

/**
 * A date that can move by days.
 */
public abstract class Calendar {

    public abstract int getDay();

    /** The month, 1 to 12. */
    public abstract int getMonth();

    public abstract int getYear();

    public abstract void addDays(int days);
}
