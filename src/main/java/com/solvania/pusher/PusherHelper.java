/*
 * Static helpers for UUIDs, a fixed-offset clock and a compact timestamp string.
 */
package com.solvania.pusher;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class PusherHelper {
    static String generateNewUuid() {
        return UUID.randomUUID().toString();
    }

    public static Calendar getCalendar() {
        // Uses a fixed UTC+9 offset rather than the device's time zone, so results do not depend
        // on where the device is.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+09:00"));
    }

    /**
     * Builds a yyyyMMddHHmmss string with two-digit padding, so the zero-based MONTH 0 becomes
     * "01" and HOUR_OF_DAY 7 becomes "07". A null calendar gives an empty string.
     */
    static String getDateTimeString(Calendar calendarInJp) {
        if (calendarInJp == null) return "";

        String month = String.format("%1$02d", calendarInJp.get(Calendar.MONTH) + 1); // month is started from 0
        String day = String.format("%1$02d", calendarInJp.get(Calendar.DAY_OF_MONTH));
        String hour = String.format("%1$02d", calendarInJp.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%1$02d", calendarInJp.get(Calendar.MINUTE));
        String second = String.format("%1$02d", calendarInJp.get(Calendar.SECOND));

        return calendarInJp.get(Calendar.YEAR) +
                month +
                day +
                hour +
                minute +
                second;
    }

    /**
     * True for anything whose toString parses as an int, such as 42 or "42". "4.2" or values
     * beyond int range give false, and null throws NullPointerException.
     */
    public static boolean isIntegerOrIntegerString(Object val) {
        boolean returnVal = true;

        try {
            Integer.parseInt(val.toString());
        } catch (NumberFormatException e) {
            returnVal = false;
        }

        return returnVal;
    }
}
