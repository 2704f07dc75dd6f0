/*
 * Unpacks a date stored in one register as bit fields and prints it as year-month-day. The date
 * cannot be set from text, because parseValue returns null for any input, and decodeValue gives
 * the raw unsigned register.
 */
package com.calmeto.powerstorage.config;

import java.util.Locale;

public class PackedDateParam extends DataBlock {
    private static int registerCount = 1;

    public PackedDateParam(String id, int startAddress, String name, String description) {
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
        int raw = registers[offset] & 65535;
        // bits 0-6 (year - 2000), 7-10 and 11-15 of the register
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", Integer.valueOf((raw & 127) + 2000), Integer.valueOf((raw & 1920) >>> 7), Integer.valueOf((63488 & raw) >>> 11));
    }

    @Override
    public short[] parseValue(String text) {
        return null;
    }

    @Override
    public Double decodeValue(short[] registers, int offset) {
        if (registers != null && getWordCount() + offset <= registers.length) {
            return Double.valueOf(registers[offset] & 65535);
        }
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
