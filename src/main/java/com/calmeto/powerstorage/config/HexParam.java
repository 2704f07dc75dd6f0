/*
 * Holds a fixed 16-bit value given at construction and ignores register contents. formatValue
 * prints the value as four lowercase hex digits, and parseValue writes it back whatever the text.
 * decodeValue gives it as an unsigned number.
 */
package com.calmeto.powerstorage.config;

public class HexParam extends DataBlock {
    private static int registerCount = 1;
    private short value;

    public HexParam(String id, int startAddress, String name, short value, String description) {
        super(id, startAddress, name, description);
        this.value = value;
    }

    @Override
    public int getWordCount() {
        return registerCount;
    }

    @Override
    public String formatValue(short[] registers, int offset) {
        String hexString = Integer.toHexString(65535 & this.value);
        // Zero-pads to four digits, e.g. 0x1A prints "001a"; masking keeps negative values to four
        // digits, so -1 prints "ffff".
        if (hexString.length() < 4) {
            return "0000".substring(0, 4 - hexString.length()) + hexString;
        }
        return hexString;
    }

    @Override
    public short[] parseValue(String text) {
        return new short[]{this.value};
    }

    @Override
    public Double decodeValue(short[] registers, int offset) {
        return Double.valueOf(this.value & 65535);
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
