/*
 * Holds a date and time as six registers: year, month, day, hour, minute and second. formatValue
 * prints them with zero padding. parseValue ignores its input and writes the current time from
 * Calendar.getInstance, which uses the default time zone. decodeValue offers no numeric reading.
 */
package com.calmeto.powerstorage.config;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeParam extends DataBlock {
    private static int registerCount = 6;

    public DateTimeParam(String id, int startAddress, String name, String description) {
        super(id, startAddress, name, description);
    }

    @Override
    public int getWordCount() {
        return registerCount;
    }

    @Override
    public String formatValue(short[] registers, int offset) {
        if (registers == null || getWordCount() + offset > registers.length) {
            return null;
        }
        // Each register is printed as a signed short, using the default locale for the digits.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d",
                Short.valueOf(registers[offset]), Short.valueOf(registers[offset + 1]), Short.valueOf(registers[offset + 2]), Short.valueOf(registers[offset + 3]), Short.valueOf(registers[offset + 4]), Short.valueOf(registers[offset + 5]));
    }

    /** Ignores the text and returns the current date and time. */
    @Override
    public short[] parseValue(String text) {
        Calendar instance = Calendar.getInstance();
        // Month gets + 1 because Calendar.MONTH starts at 0, and HOUR_OF_DAY gives the 24-hour
        // clock, 0-23.
        return new short[]{(short) instance.get(Calendar.YEAR), (short) (instance.get(Calendar.MONTH) + 1), (short) instance.get(Calendar.DAY_OF_MONTH), (short) instance.get(Calendar.HOUR_OF_DAY), (short) instance.get(Calendar.MINUTE), (short) instance.get(Calendar.SECOND)};
    }

    @Override
    public Double decodeValue(short[] registers, int offset) {
        return null;
    }

    @Override
    public String getValueText() {
        return formatValue(this.words, 0);
    }

    @Override
    public Double getValue() {
        return decodeValue(this.words, 0);
    }

    @Override
    public String getTypeName() {
        return getClass().getSimpleName();
    }
}
