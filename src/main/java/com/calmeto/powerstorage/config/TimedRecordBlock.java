/*
 * Decodes a header-plus-values record from a run of register words. Word 0 is a record index, word
 * 1 the number of values, word 2 how many of them are valid, and words 3–4 a packed timestamp; the
 * values follow from word 5. loadWords keeps the decoded fields in the object rather than caching
 * the raw words, and the text, number and parse methods return null. callCount counts every load
 * attempt, including failed ones.
 */
package com.calmeto.powerstorage.config;

import java.util.Calendar;

public class TimedRecordBlock extends DataBlock
{
    private int addressLen; // 占用地址个数
    private int callCount;  // 调用计数
    private boolean unsigned; // 值是否为无符号型 (isunsigned)
    private float scale;   // 与有效数字原始值缩放的倍数
    private int recordIndex;    // 纪录条索引
    private int valueCount; // 值个数
    private int validCount; // 有效值的个数
    private Calendar timestamp; // 时间
    private float values[];   // 原始数据值

    public TimedRecordBlock(String id, int startAddress, String name, String description, int addressLen, boolean unsigned, float scale)
    {
        super(id, startAddress, name, description);

        if (addressLen < 1 || addressLen + startAddress > 65535)
        {
            throw new IllegalArgumentException("addressLen or startAddress is invalid");
        }
        if (scale <= 0)
        {
            throw new IllegalArgumentException("mufactor is null");
        }
        // More than five words are required, so at least one value can follow the five-word
        // header.
        if (addressLen <= 5)
        {
            throw new IllegalArgumentException("addressLen less than 5");
        }
        this.addressLen = addressLen;
        this.scale = scale;
        this.unsigned = unsigned;
        this.callCount = 0;
    }


    @Override
    public int getWordCount()
    {
        return addressLen;
    }


    @Override
    public String formatValue(short[] words, int offset)
    {
        return null;
    }


    @Override
    public short[] parseValue(String text)
    {
        return null;
    }


    @Override
    public Double decodeValue(short[] words, int offset)
    {
        return null;
    }


    @Override
    public String getValueText()
    {
        return null;
    }


    @Override
    public Double getValue()
    {
        return null;
    }


    @Override
    public boolean loadWords(short[] words, int offset)
    {
        int count;

        callCount++;
        count = getWordCount();

        if (words == null || offset + count > words.length)
        {
            validCount = 0;
            return false;
        }
        recordIndex = words[offset] & 0xFFFF;
        valueCount = words[offset + 1] & 0xFFFF;
        validCount = words[offset + 2] & 0xFFFF;
        // Fails when the block is too short for the declared values or nothing is valid, though
        // the header fields are already updated; e.g. valueCount 8 needs at least 13 words.
        if (count < 5 + valueCount || validCount <= 0)
        {
            return false;
        }
        int timeInts = ((words[offset + 3] & 0xFFFF) << 16) | (words[offset + 4] & 0xFFFF);
        // Timestamp fields from the high bit down: 6 bits of year offset from 2000, then 4 bits of
        // month, 5 of date, 5 of hour, 6 of minute and 6 of second.
        int year = ((timeInts & 0b1111_1100_0000_0000_0000_0000_0000_0000) >>> 26) + 2000;
        int month = (timeInts & 0b0000_0011_1100_0000_0000_0000_0000_0000) >>> 22;
        int date = (timeInts & 0b0000_0000_0011_1110_0000_0000_0000_0000) >>> 17;
        int hour = (timeInts & 0b0000_0000_0000_0001_1111_0000_0000_0000) >>> 12;
        int minute = (timeInts & 0b0000_0000_0000_0000_0000_1111_1100_0000) >>> 6;
        int second = (timeInts & 0b0000_0000_0000_0000_0000_0000_0011_1111);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so packed month 1 becomes 0.
        month--;
        try
        {
            calendar.set(year, month, date, hour, minute, second);
        }
        catch (Throwable e)
        {
            calendar.set(2000, 0, 1, 0, 0, 0);
        }
        timestamp = calendar;
        // The values array is reused while its length still matches valueCount.
        if (values == null || values.length != valueCount)
        {
            values = new float[valueCount];
        }
        for (int i = 0; i < valueCount; i++)
        {
            // Positions past validCount are zeroed; signed words are sign-extended before scaling,
            // so 0xFFFF with scale 0.5 gives -0.5, or 32767.5 when unsigned.
            if (i < validCount)
            {
                if (unsigned)
                {
                    values[i] = (words[offset + 5 + i] & 0xFFFF) * scale;
                }
                else
                {
                    values[i] = words[offset + 5 + i] * scale;
                }
            }
            else
            {
                values[i] = 0;
            }
        }
        return true;
    }


    @Override
    public String getTypeName()
    {
        return getClass().getSimpleName();
    }


}
