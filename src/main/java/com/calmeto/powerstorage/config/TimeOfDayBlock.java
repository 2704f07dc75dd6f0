/*
 * Three-word time-of-day block holding hour, minute and second as separate words. formatValue
 * prints them as zero-padded "HH:MM:SS". parseValue ignores its text and returns the current hour,
 * minute and second from the device clock. No numeric value is decoded, so decodeValue and
 * getValue return null.
 */
package com.calmeto.powerstorage.config;

import java.util.Calendar;
import java.util.Locale;

public class TimeOfDayBlock extends DataBlock
{
    private final static int wordCount = 3; // 占用地址个数


    public TimeOfDayBlock(String id, int startAddress, String name, String description)
    {
        super(id, startAddress, name, description);
    }


    @Override
    public int getWordCount()
    {
        return wordCount;
    }


    @Override
    public String formatValue(short[] words, int offset)
    {
        String formatValue;

        if (words == null || offset + getWordCount() > words.length)
        {
            return null;
        }
        // Words are printed as signed shorts, e.g. 9, 5 and 30 give "09:05:30".
        formatValue = String.format(Locale.getDefault(), "%02d:%02d:%02d", words[offset], words[offset + 1], words[offset + 2]);
        return formatValue;
    }


    @Override
    public short[] parseValue(String text)
    {
        Calendar calendar;
        short[] words;    // 字值数组

        calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives 0–23 in the default time zone.
        words = new short[]{(short) calendar.get(Calendar.HOUR_OF_DAY), (short) calendar.get(Calendar.MINUTE), (short) calendar.get(Calendar.SECOND)};
        return words;
    }


    @Override
    public Double decodeValue(short[] words, int offset)
    {
        return null;
    }


    @Override
    public String getValueText()
    {
        return formatValue(words, 0);
    }


    @Override
    public Double getValue()
    {
        return decodeValue(words, 0);
    }


    @Override
    public String getTypeName()
    {
        return getClass().getSimpleName();
    }

}
