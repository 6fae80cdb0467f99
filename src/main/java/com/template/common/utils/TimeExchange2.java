/*
 * Gives the current month and date as ISO text, from the system clock and default time zone.
 */
package com.template.common.utils;

import java.time.LocalDate;
import java.time.YearMonth;

public class TimeExchange2 {

    // 本月 yyyy-MM
    public static String getMonth() {
        return YearMonth.now().toString();
    }

    // 今天 yyyy-MM-dd
    public static String getDateStr() {
        return LocalDate.now().toString();
    }
}
