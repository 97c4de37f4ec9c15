package com.atlassian.adf.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Date parsing and formatting; timestamps are milliseconds since the epoch, read in UTC.
 */
public class DateUtil {
    /** An ISO date-time, with or without an offset (which is ignored). */
    public static LocalDateTime parseDateTime(String value) {
        return LocalDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME);
    }

    /** An ISO date such as "2023-07-26". */
    public static LocalDate parseDate(String value) {
        return LocalDate.parse(value);
    }

    /** For example, "0" gives "1970-01-01". */
    public static String timestampToIsoFormat(String timestamp) {
        return Instant.ofEpochMilli(Long.parseLong(timestamp)).atZone(ZoneOffset.UTC).toLocalDate().toString();
    }


    private DateUtil() { }
}
