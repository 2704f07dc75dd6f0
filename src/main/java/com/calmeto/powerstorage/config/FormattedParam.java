/*
 * Presents one register as two byte-sized parts filled into a caller-given format string, either
 * as plain numbers or as two-digit BCD. formatValue splits the register into its high and low
 * bytes. parseValue turns text back into a register value and checks it against the rule, and
 * decodeValue gives the raw unsigned word.
 */
package com.calmeto.powerstorage.config;

import java.util.Locale;

public class FormattedParam extends DataBlock {
    private static int registerCount = 1;
    private boolean bcd;
    /**
     * A format string with two placeholders, filled with the high part and then the low part; BCD
     * mode passes strings and plain mode passes integers.
     */
    private String format;

    public FormattedParam(String id, int startAddress, String name, String description, String format, boolean bcd) {
        super(id, startAddress, name, description);
        this.format = format;
        this.bcd = bcd;
    }

    @Override
    public int getWordCount() {
        return registerCount;
    }

    @Override
    public String formatValue(short[] registers, int offset) {
        if (registers != null && getWordCount() + offset <= registers.length) {
            int raw = registers[offset] & 65535;
            int low = raw & 255;
            int high = (raw & 65280) >>> 8;
            if (this.bcd) {
                // In BCD mode each nibble is printed as one digit, so 0x1231 gives "12" and "31".
                return String.format(Locale.getDefault(), this.format, new StringBuilder().append((high & 240) >>> 4).append(high & 15).toString(), new StringBuilder().append((low & 240) >>> 4).append(low & 15).toString());
            }
            return String.format(Locale.getDefault(), this.format, Integer.valueOf(high), Integer.valueOf(low));
        }
        return null;
    }

    @Override
    public short[] parseValue(String text) {
        Double d;
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            if (this.bcd) {
                int packed = 0;
                for (int pos = 0; pos < text.length(); pos++) {
                    // Each character becomes one nibble, the last character in the lowest nibble,
                    // so "1231" packs to 0x1231; a non-digit character throws and the method
                    // returns null.
                    packed |= (Integer.parseInt(new StringBuilder().append(text.charAt(pos)).toString()) & 15) << (((text.length() - pos) - 1) * 4);
                }
                d = Double.valueOf((double) packed);
            } else if (text.length() < 3) {
                // Texts of up to two characters are read as a plain number, e.g. "12" stores 12.
                d = Double.valueOf(Double.parseDouble(text));
            } else {
                // the last two characters go to the low byte, the rest to the high byte
                String substring = text.substring(0, text.length() - 2);
                // Example: "1231" gives high part 12 and low part 31, so the register gets 12 ×
                // 256 + 31 = 3103.
                d = Double.valueOf((double) (Integer.parseInt(text.substring(substring.length())) & 0xFF | ((Integer.parseInt(substring) & 0xFF) << 8)));
            }
        } catch (Throwable unused) {
            d = null;
        }
        if (d == null) {
            return null;
        }
        // The rule is checked against the original text, not the parsed number.
        if (getRule() == null || getRule().isValid(text)) {
            return new short[]{(short) d.doubleValue()};
        }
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
