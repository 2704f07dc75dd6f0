/*
 * Validates a date-like string by packing its first four digits into one number and checking that
 * the number lies between the packed from and to bounds, inclusive. The digit splitting and the
 * length limit come from the RangeSpec parent.
 */
package com.calmeto.powerstorage.config;

// 自定义校验规则：参数的值在年月日的指定范围内有效
public class DateRangeRule extends RangeSpec
{
    // 参数值范围的构造函数
    public DateRangeRule(String from, String to)
    {
        super(from, to);
        // Both bounds become one int built from their four digits joined together, e.g. digits 1,
        // 2, 3 and 1 give 1231.
        this.fromDigits = packDigits(this.fromDigits);
        this.toDigits = packDigits(this.toDigits);

        // Rejected when the packed start exceeds the packed end, e.g. 1231 to 0101.
        if (this.fromDigits[0] > this.toDigits[0])
        {
            throw new IllegalArgumentException("from and to is invalid");
        }
    }

    private int[] packDigits(int[] digitArray)
    {
        return new int[]{Integer.parseInt(String.valueOf(digitArray[0]) + digitArray[1] + digitArray[2] + digitArray[3])};
    }

    @Override
    public boolean isValid(Object object)
    {
        if (object == null || !(object instanceof String))
        {
            return false;
        }
        String text = (String) object;
        if (text.length() > digitCount)
        {
            return false;
        }
        // Any parse or index failure ends in false.
        try
        {
            int[] digitArray = packDigits(splitDigits(text));
            return digitArray[0] >= fromDigits[0] && digitArray[0] <= toDigits[0];
        }
        catch (Throwable e)
        {
        }
        return false;
    }
}
