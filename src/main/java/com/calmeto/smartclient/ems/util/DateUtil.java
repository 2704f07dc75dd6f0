/*
 * Builds "yyyy-MM-dd HH:mm:ss" boundary strings for the month, year and Monday-to-Sunday week that
 * contain a Calendar, plus a parse-and-reformat helper. The fixed parts sit in the patterns as
 * literal digits, which SimpleDateFormat copies unchanged.
 */
package com.calmeto.smartclient.ems.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    public static Locale defaultLocale = Locale.getDefault();

    public static String getMonthStart(Calendar calendar) {

        // Only yyyy and MM are pattern letters, so a calendar on the 15th of March gives
        // "<year>-03-01 00:00:00".
        String fistMonthStart = "yyyy-MM-01 00:00:00";
        return formatDate(fistMonthStart, calendar.getTime());
    }

    public static String getMonthEnd(Calendar calendar) {

        Calendar c = Calendar.getInstance();
        // Takes the month length from the input calendar, so February ends on day 29 in a leap
        // year and on day 28 otherwise.
        c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.getActualMaximum(Calendar.DATE), 23, 59, 59);

        String lastMonthEnd = "yyyy-MM-dd HH:mm:ss";
        return formatDate(lastMonthEnd, c.getTime());
    }

    public static String getYearStart(Calendar calendar) {
        // 第一个自然年开始时间
        String fistYearStart = "yyyy-01-01 00:00:00";
        return formatDate(fistYearStart, calendar.getTime());
    }

    public static String getYearEnd(Calendar calendar) {
        // 最后一个自然年结束时间
        String lastYearEnd = "yyyy-12-31 23:59:59";
        return formatDate(lastYearEnd, calendar.getTime());
    }

    /**
     * 获取当前日期所在周的起始时间
     */
    public static String getWeekStart(Calendar calendar) {
        //本周一
        calendar.add(Calendar.DAY_OF_WEEK,
                calendar.get(Calendar.DAY_OF_WEEK) == 1 ? -6 : 2 - calendar.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, and the shift above moves to Monday:
        // Wednesday (4) adds -2 and Sunday adds -6. A Sunday therefore belongs to the week that
        // began six days earlier, and the caller's calendar is moved.
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(calendar.getTime());
    }

    /**
     * 获取当前日期所在周的结束时间
     */
    public static String getWeekEnd(Calendar calendar) {
        //本周一
        calendar.add(Calendar.DAY_OF_WEEK,
                calendar.get(Calendar.DAY_OF_WEEK) == 1 ? -6 : 2 - calendar.get(Calendar.DAY_OF_WEEK));
        //本周日
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        // After the same move to Monday, six more days reach Sunday, and the caller's calendar is
        // left on that Sunday.
        return new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(calendar.getTime());
    }

    /**
     * 将一个格式的日期转换为另一种格式
     *
     * @param fromFormat     源日期格式
     * @param toFormat       新日期格式
     * @param input          输入的日期字符串
     * @return 新的日期字符串
     */
    public static String convertDateFormat(String fromFormat, String toFormat, String input) throws ParseException {
        // Throws ParseException when input does not fit fromFormat; both formats use the default
        // locale and time zone.
        SimpleDateFormat inputFormat = new SimpleDateFormat(fromFormat);
        SimpleDateFormat outputFormat = new SimpleDateFormat(toFormat);
        Date date = inputFormat.parse(input);
        return outputFormat.format(date);
    }

    public static String formatDate(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }
}
