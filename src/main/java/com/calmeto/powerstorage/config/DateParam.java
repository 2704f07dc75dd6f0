/*
 * Holds a calendar date as three registers: year, month and day. formatValue prints them as
 * zero-padded year-month-day text, and parseValue writes the system clock's current date
 * regardless of its input. decodeValue offers no numeric reading.
 */
package com.calmeto.powerstorage.config;

import java.util.Calendar;
import java.util.Locale;

public class DateParam extends DataBlock {
    private static int registerCount = 3;

    public DateParam(String id, int startAddress, String name, String description) {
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
        // String.format applies the default locale to the digits it prints, and each register is
        // printed as a signed short.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", Short.valueOf(registers[offset]), Short.valueOf(registers[offset + 1]), Short.valueOf(registers[offset + 2]));
    }

    /** Ignores the text and returns the current date. */
    @Override
    public short[] parseValue(String text) {
        Calendar instance = Calendar.getInstance();
        // Calendar.MONTH counts January as 0, hence the + 1 to store months as 1-12.
        return new short[]{(short) instance.get(Calendar.YEAR), (short) (instance.get(Calendar.MONTH) + 1), (short) instance.get(Calendar.DAY_OF_MONTH)};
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
