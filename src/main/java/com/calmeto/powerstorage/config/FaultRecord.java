/*
 * Holds one fault or warning entry: its fault number, whether it is a warning rather than a fault,
 * and its timestamp split into year, month, day, hour, minute and second.
 */
package com.calmeto.powerstorage.config;

// 故障记录
public class FaultRecord
{
    private int number; // 故障编号
    private boolean isWarn; // 是否为告警
    private int year;
    private int month;
    private int date;
    private int hour;
    private int minute;
    private int second;

    public FaultRecord(int number, boolean isWarn, int year, int month, int date, int hour, int minute, int second)
    {
        this.number = number;
        this.isWarn = isWarn;
        this.year = year;
        this.month = month;
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
