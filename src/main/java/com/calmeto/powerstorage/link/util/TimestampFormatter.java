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
     * Returns null for a null date or when formatting throws; the failure is logged only at debug
     * level.
     */
    private static final String formatDate(final SimpleDateFormat format, final Date date) 
    {
        String ct = null;
        try 
        {
            if (date != null) 
            {
                ct = format.format(date);
            }
        }
        catch (Exception ex) 
        {
            if (Logger.isDebugEnabled()) 
            {
                Logger.debug("%s", Logger.stackTraceToString(ex));
            }
        }
        return ct;
    }
    
    public static final String formatWithMillis(final Date date) 
    {
        // Milliseconds are padded to three digits, e.g. 7 becomes "007" and 45 becomes "045". A
        // pre-1970 date gives a negative remainder and so is padded wrongly.
        final long milliseconds = date.getTime() % 1000L;
        // A null result from formatDate is appended as the text "null".
        final StringBuilder builder = new StringBuilder(String.valueOf(formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), date))).append(".");
        Object o;
        if (milliseconds > 99L) 
        {
            o = milliseconds;
        }
        else if (milliseconds > 9L) 
        {
            o = "0" + milliseconds;
        }
        else 
        {
            o = "00" + milliseconds;
        }
        return builder.append(o).toString();
    }
}
