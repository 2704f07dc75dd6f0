/*
 * Treats one register as a decimal number with two places: the high byte is the whole part and the
 * low byte gives the hundredths. formatValue prints that number, and parseValue takes hexadecimal
 * text, so "0305" stores 0x0305. decodeValue returns the raw unsigned register.
 */
package com.calmeto.powerstorage.config;

import java.util.Locale;

public class FixedPointParam extends DataBlock {
    private static int registerCount = 1;

    public FixedPointParam(String id, int startAddress, String name, String description) {
        super(id, startAddress, name, description);
    }

    @Override
    public int getWordCount() {
        return registerCount;
    }

    @Override
    public String formatValue(short[] words, int addrIndex) {
        if (words == null || getWordCount() + addrIndex > words.length) {
            return null;
        }
        int value = words[addrIndex] & 65535;
        // high byte is the integer part, low byte (mod 100) the hundredths
        return String.format(Locale.getDefault(), "%.2f", ((((int) Math.ceil(value / 256)) * 100) + ((value % 256) % 100)) / 100.0d);
    }

    @Override
    public short[] parseValue(String text) {
        Integer num;
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // The text is parsed as hexadecimal; anything above 0xFFFF keeps only its low 16 bits
            // in the short cast below.
            num = Integer.parseInt(text, 16);
        } catch (Throwable unused) {
            num = null;
        }
        if (num == null) {
            return null;
        }
        Double value = Double.valueOf(num.intValue());
        // The rule is checked against the parsed number, not the text.
        if (getRule() == null || getRule().isValid(value)) {
            return new short[]{(short) num.intValue()};
        }
        return null;
    }

    @Override
    public Double decodeValue(short[] words, int addrIndex) {
        if (words == null || getWordCount() + addrIndex > words.length) {
            return null;
        }
        return Double.valueOf(words[addrIndex] & 65535);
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

    @Override
    public int getStepSize() {
        return 4;
    }
}
