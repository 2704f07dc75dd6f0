/*
 * Two-word parameter shown as an eight-digit lowercase hexadecimal string, first word high. Input
 * text is read as base 16, limited to 32 unsigned bits, checked against the optional rule as a
 * Double, and split back into high and low words. decodeValue gives the same unsigned value as a
 * number.
 */
package com.calmeto.powerstorage.config;

// 十六进制双字参数
public class HexWordItem extends DataBlock
{
    private final static int wordCount = 2;

    /**
     * 构造函数
     * @param id    参数ID
     * @param startAddress  起始地址
     * @param name  参数的名称
     * @param description   参数详细描述
     */
    public HexWordItem(String id, int startAddress, String name, String description)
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
        String valueText;
        int intValue;

        if (words == null || offset + getWordCount() > words.length)
        {
            return null;
        }
        // Masking each word with 0xFFFF stops sign extension; e.g. words 0x0012 and 0xABCD give
        // 0x0012ABCD, which is padded to "0012abcd".
        intValue = ((words[offset] & 0xFFFF) << 16) | (words[offset + 1] & 0xFFFF);
        valueText = Long.toHexString(intValue & 0xFFFFFFFFL);
        if(valueText.length() < 8)
        {
            valueText = "00000000".substring(0, 8 - valueText.length()) + valueText;
        }

        return valueText;
    }


    @Override
    public short[] parseValue(String text)
    {
        Long longValue;
        Double value;

        if (text == null || text.isEmpty())
        {
            return null;
        }
        longValue = null;
        try
        {
            // Parsed as base-16 digits with no "0x" prefix; a bad string, or a value that does not
            // fit in the two words, yields null.
            longValue = Long.parseLong(text, 16);
        }
        catch (Throwable e)
        {
        }
        if (longValue == null || longValue > 0xFFFFFFFFL)
        {
            return null;
        }
        value = (double) longValue;
        // The rule sees the number as a Double, so a RangeValidator can bound it.
        if (getRule() != null && !getRule().isValid(value))
        {
            return null;
        }
        // High word first, matching formatValue and decodeValue.
        return new short[] { (short) ((longValue >> 16) & 0xFFFFL), (short) (longValue & 0xFFFFL) };
    }


    @Override
    public Double decodeValue(short[] words, int offset)
    {
        if (words == null || offset + getWordCount() > words.length)
        {
            return null;
        }
        // Same packing as formatValue, widened to unsigned so 0xFFFFFFFF decodes to 4294967295
        // rather than -1.
        return (double) ((((words[offset] & 0xFFFF) << 16) | (words[offset + 1] & 0xFFFF)) & 0xFFFFFFFFL);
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


    @Override
    public int getStepSize()
    {
        return 4;
    }

}
