/*
 * Hour:minute parameter in 24-hour form, displayed through the parent's "%s:%s" pattern.
 * parseValue accepts text with exactly one colon and checks hour 0–23 and minute 0–59. It then
 * pads each part to two digits and passes the joined four-digit string to the parent for encoding.
 */
package com.calmeto.powerstorage.config;

// 24小时制的时:分参数
public class TimeItem extends FormattedParam
{
    /**
     * 构造函数
     *
     * @param id          参数ID
     * @param startAddress    起始地址
     * @param name        参数的名称
     * @param description 参数详细描述
     */
    public TimeItem(String id, int startAddress, String name, String description)
    {
        super(id, startAddress, name, description, "%s:%s", true);
    }

    @Override
    public short[] parseValue(String text)
    {
        Integer hour;
        Integer minutes;
        String value;

        if (text == null || text.isEmpty() || text.split(":").length != 2)
        {
            return null;
        }
        String[] textArray = text.split(":");
        try
        {
            hour = Integer.parseInt(textArray[0]);
            minutes = Integer.parseInt(textArray[1]);
            if (hour < 0 || hour > 23 || minutes < 0 || minutes > 59)
            {
                return null;
            }
            // Padding keeps the digit positions fixed, e.g. "7:5" becomes "0705" rather than "75".
            if (textArray[0].length() == 1)
            {
                textArray[0] = "0" + textArray[0];
            }
            if (textArray[1].length() == 1)
            {
                textArray[1] = "0" + textArray[1];
            }
            value = textArray[0] + textArray[1];
        }
        catch (Exception e)
        {
            return null;
        }
        return super.parseValue(value);
    }
}
