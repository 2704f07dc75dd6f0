/*
 * Accepts only a Double between min and max inclusive; null or any other type fails, and the
 * constructor refuses max below min. The inherited validator list is not consulted.
 */
package com.calmeto.powerstorage.config;

// 自定义校验规则：参数的值在指定范围内有效
public class RangeValidator extends ValidatorGroup
{
    private double min;
    private double max;

    public RangeValidator(double min, double max)
    {
        if (max < min)
        {
            throw new IllegalArgumentException("from and to is invalid");
        }
        this.min = min;
        this.max = max;
    }


    @Override
    public boolean isValid(Object object)
    {
        double value;

        if (object == null || !(object instanceof Double))
        {
            return false;
        }
        value = (double) object;
        return value >= min && value <= max;
    }
}
