/*
 * Date whose equality means "same calendar day" in the default time zone. That lets two timestamps
 * on one day compare and hash as equal, for example in sets or when grouping by day.
 */
package com.melvovio.boost.helpers;

import java.util.Calendar;
import java.util.Date;

public class BDate extends Date {

    public BDate() {
        super();
    }

    /**
     * Copies only the millisecond value of the given date.
     */
    public BDate(Date date) {
        super(date.getTime());
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument throws from setTime, and a non-Date argument throws ClassCastException.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(this);
        calendar2.setTime((Date) obj);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Follows equals: dates on the same calendar day have the same hash code.
     */
    @Override
    public int hashCode() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        // Day of year is at most 366, so year Y gives codes from Y*1000+1 up to Y*1000+366.
        // Different days never share a code.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
