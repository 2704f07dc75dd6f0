/*
 * Minute parameter whose stored word holds two BCD digits: display reads the tens digit from bits
 * 4–7 and the units digit from bits 0–3. Input accepts only whole numbers from 0 to 59 before
 * handing the text to the scaled BCD parent for encoding.
 */
package com.calmeto.powerstorage.config;

// 分钟型参数
public class BcdMinuteItem extends ScaledBcdParam
{
    /**
     * 构造函数
     * @param id    参数ID
     * @param startAddress  起始地址
     * @param name  参数的名称
     * @param unsigned    参数的值是否为无符号数
     * @param unit   单位
     * @param factor    缩放因子
     * @param description   参数详细描述
     */
    public BcdMinuteItem(String id, int startAddress, String name, boolean unsigned, String unit, double factor, String description)
    {
        super(id, startAddress, name, unsigned, unit, factor, description);
    }


    @Override
    public String formatValue(short[] words, int offset)
    {
        String formatValue;

        if (words == null || offset + getWordCount() > words.length)
        {
            return null;
        }
        // Only the low byte is read, and a zero tens digit is kept, so word 0x0045 gives "45" and
        // word 0x0007 gives "07".
        formatValue = String.valueOf((words[offset] & 0b11110000) >>> 4);
        formatValue += String.valueOf(words[offset] & 0b00001111);

        return formatValue;
    }


    @Override
    public short[] parseValue(String text)
    {
        Integer value;

        if (text == null || text.isEmpty())
        {
            return null;
        }
        try
        {
            value = Integer.parseInt(text);
        }
        catch (Throwable e)
        {
            return null;
        }
        // This is only a range check: the original text, not the parsed int, is what goes on to
        // the parent.
        if (value < 0 || value > 59)
        {
            return null;
        }
        return super.parseValue(text);
    }

}
