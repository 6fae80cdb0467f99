/*
 * Formats today's date in the default time zone as eight digits, yyyyMMdd.
 */
package com.template.common.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DateUtils {

    public static String getYYYYMMdd() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
