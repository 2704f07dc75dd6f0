/*
 * Turns a block of register words into a list of fault records, four words per record, and exposes
 * the record count as its value and its text. loadWords caches the words and reparses only when
 * they differ from the last copy, bumping updateCount on each parse. Parsing stops at the first
 * record whose number is 0, so the list holds only the leading non-empty entries. Formatting,
 * parsing and decoding of raw words return null.
 */
package com.calmeto.powerstorage.config;

import java.util.ArrayList;

public class FaultRecordBlock extends DataBlock
{
    private int addressLen; // 占用地址个数
    private int updateCount; // 更新次数
    private ArrayList<FaultRecord> records; // 故障记录列表

    public FaultRecordBlock(String id, int startAddress, String name, int addressLen, String description)
    {
        super(id, startAddress, name, description);

        if (addressLen < 1 || addressLen + startAddress > 65535)
        {
            throw new IllegalArgumentException("addressLen or startAddress is invalid");
        }
        this.addressLen = addressLen;
        this.updateCount = 0;
        this.records = null;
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
        // Null until the first successful load.
        if (records == null)
        {
            return null;
        }
        return String.valueOf(records.size());
    }


    @Override
    public Double getValue()
    {
        if (records == null)
        {
            return null;
        }
        return (double) records.size();
    }


    @Override
    public boolean loadWords(short[] words, int offset)
    {
        int count = getWordCount();

        if (words == null || offset + count > words.length)
        {
            return false;
        }
        ArrayList<FaultRecord> recordList;
        if (this.words == null)
        {
            this.words = new short[count];
            for (int i = 0; i < count; i++)
            {
                this.words[i] = words[offset + i];
            }
        }
        else
        {
            // Every word is copied even after a difference is found, so the cache always matches
            // the latest input.
            boolean equal = true;
            for (int i = 0; i < count; i++)
            {
                if (this.words[i] != words[offset + i])
                {
                    equal = false;
                }
                this.words[i] = words[offset + i];
            }
            // Unchanged input keeps the existing records and leaves updateCount alone.
            if (equal)
            {
                return true;
            }
        }

        recordList = new ArrayList<FaultRecord>();
        // Only whole groups of four are read; e.g. 10 words give at most two records and the last
        // two words are ignored.
        for (int i = 0; i + 4 <= count; i += 4)
        {
            short word0 = words[offset + i];
            short word1 = words[offset + i + 1];
            short word2 = words[offset + i + 2];
            short word3 = words[offset + i + 3];
            int number = word0 & 255;
            // The low byte is the record number and a clear bit 8 means warning, e.g. word0 0x0105
            // gives number 5 and isWarn false; the year is bits 9–15 added to 2000.
            boolean isWarn = (word0 & 0b100000000) == 0;
            int year = (0b1111111 & (word0 >> 9)) + 2000;
            // Month is the top four bits of word1; date, hour and minute share word2 as 5-, 5- and
            // 6-bit fields from the low end, and second is the low six bits of word3.
            int month = 0b1111 & (word1 >> 12);
            int date = 0b11111 & word2;
            int hour = 0b11111 & (word2 >> 5);
            int minute = 0b111111 & (word2 >> 10);
            int second = 0b111111 & word3;
            if (number == 0)
            {
                break;
            }
            FaultRecord faultRecord = new FaultRecord(number, isWarn, year, month, date, hour, minute, second);
            recordList.add(faultRecord);
        }
        records = recordList;
        updateCount++;
        return true;
    }


    @Override
    public String getTypeName()
    {
        return getClass().getSimpleName();
    }

}
