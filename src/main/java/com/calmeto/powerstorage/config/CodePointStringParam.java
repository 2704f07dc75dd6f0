/*
 * Stores a string as one 16-bit UTF-16 character per register in a fixed number of registers.
 * parseValue checks the rule and writes the characters into a zero-filled array, and formatValue
 * reads them back. The numeric accessors give null.
 */
package com.calmeto.powerstorage.config;

public class CodePointStringParam extends DataBlock {
    private int length;

    public CodePointStringParam(String id, int startAddress, String name, int length, String description) {
        super(id, startAddress, name, description);
        // length is both the register count and the maximum character count, and the block must
        // end within the 16-bit address space.
        if (length < 1 || length + startAddress > 65535) {
            throw new IllegalArgumentException("addressLen or startAddress is invalid");
        }
        this.length = length;
    }

    @Override
    public int getWordCount() {
        return this.length;
    }

    @Override
    public String formatValue(short[] registers, int offset) {
        if (registers != null && getWordCount() + offset <= registers.length) {
            StringBuilder sb = new StringBuilder();
            // one code point per register, terminated by a zero register
            for (int index = 0; index < this.length && (registers[offset + index] & 16777215) != 0; index++) {
                // Masking with 65535 undoes the sign extension of the short, so register 0x8000
                // becomes code point 32768 rather than a negative number.
                sb.appendCodePoint(registers[offset + index] & 65535);
            }
            return sb.toString();
        }
        return null;
    }

    @Override
    public short[] parseValue(String text) {
        if (text != null && (getRule() == null || getRule().isValid(text))) {
            short[] registers = new short[this.length];
            for (int i = 0; i < this.length; i++) {
                registers[i] = 0;
            }
            // Characters beyond length are dropped, and unused registers stay zero: with length 4,
            // "AB" gives [0x41, 0x42, 0, 0].
            for (int i = 0; i < text.length() && i < this.length; i++) {
                registers[i] = (short) text.charAt(i);
            }
            return registers;
        }
        return null;
    }

    @Override
    public String getValueText() {
        return formatValue(words, 0);
    }

    @Override
    public Double decodeValue(short[] words, int index) {
        return null;
    }

    @Override
    public Double getValue() {
        return decodeValue(words, 0);
    }

    @Override
    public String getTypeName() {
        return getClass().getSimpleName();
    }

    @Override
    public int getStepSize() {
        return 3;
    }
}
