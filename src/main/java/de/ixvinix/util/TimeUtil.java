/*
 * Formats a LocalDateTime with one shared pattern. The static formatter serves every caller, since
 * DateTimeFormatter is immutable.
 */
package de.ixvinix.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Formats time stamps for display.
 */
public class TimeUtil {
    /**
     * HH uses the 24-hour clock, so 13 stays 13; seconds are kept and fractions are dropped.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TimeUtil() {
    }

    /**
     * @return the time stamp as yyyy-MM-dd HH:mm:ss
     */
    public static String format(LocalDateTime timeStamp) {
        return FORMATTER.format(timeStamp);
    }
}
