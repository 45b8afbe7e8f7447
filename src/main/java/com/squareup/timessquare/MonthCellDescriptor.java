package com.squareup.timessquare;

import java.util.Date;

/**
 * One day cell of a month grid. Days of the neighbouring months fill the first and last week and
 * are not part of the month.
 */
public class MonthCellDescriptor {

    public enum Availability {
        Available, Unavailable, None
    }

    /**
     * Availability of the three parts of a day; a part without data stays None.
     */
    public static class DayAvailability {
        public Availability morning = Availability.None;
        public Availability afternoon = Availability.None;
        public Availability evening = Availability.None;

        public DayAvailability() {
        }
    }

    /**
     * Midnight of the day.
     */
    final Date date;
    final int value;
    final boolean currentMonth;
    final boolean selectable;

    MonthCellDescriptor(Date date, int value, boolean currentMonth, boolean selectable) {
        this.date = date;
        this.value = value;
        this.currentMonth = currentMonth;
        this.selectable = selectable;
    }
}
