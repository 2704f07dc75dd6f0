/*
 * Stores a string of 8-bit characters, two per register, in a fixed number of registers.
 * parseValue checks the rule and packs the text into a zero-filled array, and formatValue reads
 * characters back until it meets a zero byte. The numeric accessors give null because the value is
 * text.
 */
package com.calmeto.powerstorage.config;

public class ByteStringParam extends DataBlock {
    private int length;

    public ByteStringParam(String id, int startAddress, String name, int length, String description) {
        super(id, startAddress, name, description);
        // length counts registers, so a block holds at most 2 × length characters, and it must end
        // within the 16-bit address space.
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
        if (registers == null || getWordCount() + offset > registers.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // two characters per register, high byte first, terminated by a zero byte
        for (int index = 0; index < this.length; index++) {
            short word = registers[offset + index];
            // Masking with 255 after the shift drops the sign bits, so bytes 128-255 come out as
            // positive characters.
            short high = (short) ((word >> 8) & 255);
            if (high == 0) {
                break;
            }
            sb.append((char) high);
            short low = (short) (word & 255);
            if (low == 0) {
                break;
            }
            sb.append((char) low);
        }
        return sb.toString();
    }

    @Override
    public short[] parseValue(String text) {
        if (text == null) {
            return null;
        }
        if (getRule() != null && !getRule().isValid(text)) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            short ch = (short) text.charAt(i);
            // Characters above 255 do not fit a byte; those above 32767 turn negative in the short
            // cast and are caught by the first test.
            if (ch < 0 || ch > 255) {
                return null;
            }
        }
        short[] registers = new short[this.length];
        for (int i = 0; i < this.length; i++) {
            registers[i] = 0;
        }
        int regIndex = 0;
        // Text beyond 2 × length characters is dropped. With length 2, "ABC" gives [0x4142,
        // 0x4300]: the odd last character fills a high byte, and zero registers left over read as
        // the end in formatValue.
        for (int charIndex = 0; charIndex < text.length() && regIndex < this.length; charIndex += 2) {
            if (charIndex + 1 < text.length()) {
                registers[regIndex] = (short) (((byte) text.charAt(charIndex) << 8) | ((byte) text.charAt(charIndex + 1) & 255));
                regIndex++;
            } else {
                registers[regIndex] = (short) ((byte) text.charAt(charIndex) << 8);
                regIndex++;
            }
        }
        return registers;
    }

    @Override
    public String getValueText() {
        return formatValue(this.words, 0);
    }

    @Override
    public Double decodeValue(short[] words, int index) {
        return null;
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
        return 2;
    }
}
