/*
 * Formats a Date as local "yyyy-MM-dd HH:mm:ss" followed by a dot and three-digit milliseconds,
 * for Logger's line headers.
 */
package com.calmeto.powerstorage.link.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimestampFormatter 
{
    public static final TimeZone defaultZone;
    
    static 
    {
        defaultZone = TimeZone.getDefault();
    }
    
    /**
     * Returns null for a null date or when formatting throws; the exception is passed to Logger at
     * debug level.
     */
    private static final String formatDate(final SimpleDateFormat format, final Date date) 
    {
        String formatted = null;
        try 
        {
            if (date != null) 
            {
                formatted = format.format(date);
            }
        }
        catch (Exception ex) 
        {
            if (Logger.isDebugEnabled()) 
            {
                Logger.debug("%s", Logger.stackTraceToString(ex));
            }
        }
        return formatted;
    }
    
    public static final String formatWithMillis(final Date date) 
    {
        final long milliseconds = date.getTime() % 1000L;
        // A new SimpleDateFormat on each call means no instance is shared across threads. A null
        // from formatDate becomes the text "null".
        final StringBuilder builder = new StringBuilder(String.valueOf(formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), date))).append(".");
        Object paddedMillis;
        // Pads to three digits: 7 gives "007", 45 gives "045", and 123 stays "123".
        if (milliseconds > 99L) 
        {
            paddedMillis = milliseconds;
        }
        else if (milliseconds > 9L) 
        {
            paddedMillis = "0" + milliseconds;
        }
        else 
        {
            paddedMillis = "00" + milliseconds;
        }
        return builder.append(paddedMillis).toString();
    }
}
