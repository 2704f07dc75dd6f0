/*
 * Two-word scaled parameter like ScaledItem, but with the word order swapped: the first word is
 * the low half and the second the high half of a 32-bit integer. That integer is read as signed or
 * unsigned and multiplied by scale. parseValue reverses this: it checks the optional rule, divides
 * by scale with rounding and returns the low word first. getStepSize is not overridden, so it
 * returns the base value 0.
 */
package com.calmeto.powerstorage.config;

// 二字节字交换有符号累加缩放
/*
    1、startAddress为原始地址，同时也是用于分析的起始地址
    2、数据以两个连续地址合并成由各自数据交换归位后的32位整数，小端在前(大端各自数据大端在后)，
       然后再乘以因子即为当前值，用户输入值时再除以缩放因子
       如有输入则输入的是双字的值
 */
public class WordSwappedSignedScaledItem extends DataBlock
{
    private final static int wordCount = 2;
    private boolean unsigned; // 值是否为无符号型 (isunsigned)
    private double scale;   // 与有效数字原始值缩放的倍数
    private int digits; // 取位数，即小数点后的位数
    private String format;  // 参数值的格式化控制串

    /**
     * 构造函数
     * @param id    参数ID
     * @param startAddress  起始地址
     * @param name  参数的名称
     * @param unsigned    参数的值是否为无符号数
     * @param unit   单位
     * @param scale 缩放因子
     * @param digits    小数位数
     * @param description   参数详细描述
     */
    public WordSwappedSignedScaledItem(String id, int startAddress, String name, boolean unsigned, String unit, double scale, int digits, String description)
    {
        super(id, startAddress, name, description);

        // Scale must be positive since parseValue divides by it; digits builds the "%.Nf" format
        // used for display.
        if (scale <= 0 || digits < 0)
        {
            throw new IllegalArgumentException("mufactor or digits is null");
        }
        if (wordCount + startAddress > 65535)
        {
            throw new IllegalArgumentException("startAddress is invalid");
        }
        this.setUnit(unit);

        this.unsigned = unsigned;
        this.scale = scale;
        this.digits = digits;
        this.format = "%." + String.valueOf(this.digits) + "f";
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
        double value;
        int intValue;

        if (words == null || offset + getWordCount() > words.length)
        {
            return null;
        }
        // The low word comes first, e.g. words 0x0001 and 0x0002 give 0x00020001, which is 131073.
        intValue = ((words[offset + 1] & 0xFFFF) << 16) | (words[offset] & 0xFFFF);
        value = unsigned ? (double) (intValue & 0xFFFFFFFFL) : intValue;
        value *= scale;
        // Zero shows as "0" whatever the digit count.
        if (0 != value)
        {
            formatValue = String.format(format, value);
        }
        else
        {
            formatValue = "0";
        }

        return formatValue;
    }


    @Override
    public short[] parseValue(String text)
    {
        Double value;
        int intValue;

        if (text == null || text.isEmpty())
        {
            return null;
        }
        value = null;
        try
        {
            value = Double.parseDouble(text);
        }
        catch (Throwable e)
        {
        }
        if (value == null)
        {
            return null;
        }
        // The rule judges the user's scaled value, not the raw integer.
        if (getRule() != null && !getRule().isValid(value))
        {
            return null;
        }
        // Divides by scale and rounds, e.g. scale 0.1 and "12.3" give 123.
        intValue = (int) Math.round(value * (1D / scale));
        // Low word first, mirroring formatValue; e.g. 131073 splits back into 0x0001 and 0x0002.
        return new short[] { (short) (intValue & 0xFFFF), (short) ((intValue >> 16) & 0xFFFF) };
    }


    @Override
    public Double decodeValue(short[] words, int offset)
    {
        Double value;
        int intValue;

        if (words == null || offset + getWordCount() > words.length)
        {
            return null;
        }
        // Same swapped packing as formatValue; unsigned mode masks to 32 bits, so 0xFFFFFFFF
        // decodes to 4294967295 instead of -1 before scaling.
        intValue = ((words[offset + 1] & 0xFFFF) << 16) | (words[offset] & 0xFFFF);
        value = unsigned ? (double) (intValue & 0xFFFFFFFFL) : intValue;
        value *= scale;
        return value;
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
