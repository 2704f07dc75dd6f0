/*
 * Handles one register whose text form is four BCD digits and whose numeric form is the raw
 * register times factor. parseValue packs digit text into nibbles and divides by factor, and
 * formatValue prints the four nibbles. decodeValue multiplies the binary register value by factor,
 * read signed or unsigned.
 */
package com.calmeto.powerstorage.config;

public class ScaledBcdParam extends DataBlock {
    private static int registerCount = 1;
    private double factor;
    private boolean unsigned;

    public ScaledBcdParam(String id, int startAddress, String name, boolean unsigned, String unit, double factor, String description) {
        super(id, startAddress, name, description);
        // factor must be positive, since parseValue divides by it.
        if (factor <= 0.0d) {
            throw new IllegalArgumentException("mufactor or digits is null");
        }
        if (registerCount + startAddress > 65535) {
            throw new IllegalArgumentException("startAddress is invalid");
        }
        setUnit(unit);
        this.unsigned = unsigned;
        this.factor = factor;
    }

    @Override
    public int getWordCount() {
        return registerCount;
    }

    @Override
    public String formatValue(short[] registers, int offset) {
        if (registers != null && getWordCount() + offset <= registers.length) {
            // Each nibble prints as a number, high nibble first: 0x1234 gives "1234", and a nibble
            // above 9 such as 0xA prints as "10".
            return new StringBuilder().append((registers[offset] & 61440) >>> 12).append((registers[offset] & 3840) >>> 8).append((registers[offset] & 240) >>> 4).append(registers[offset] & 15).toString();
        }
        return null;
    }

    @Override
    public short[] parseValue(String text) {
        Double d;
        if (text == null || text.isEmpty()) {
            return null;
        }
        if (getRule() != null && !getRule().isValid(text)) {
            return null;
        }
        try {
            int packed = 0;
            // one decimal digit per nibble
            for (int pos = 0; pos < text.length(); pos++) {
                packed |= (Integer.parseInt(new StringBuilder().append(text.charAt(pos)).toString()) & 15) << (((text.length() - pos) - 1) * 4);
            }
            // Example with factor 0.1: "0123" packs to 0x0123 = 291 and becomes 2910. A non-digit
            // character throws and the method returns null.
            d = Double.valueOf(packed * (1.0d / this.factor));
        } catch (Throwable unused) {
            d = null;
        }
        if (d == null) {
            return null;
        }
        // Rounded to the nearest step; values over 16 bits wrap around.
        return new short[]{(short) Math.round(d.doubleValue())};
    }

    @Override
    public Double decodeValue(short[] registers, int offset) {
        if (registers != null && getWordCount() + offset <= registers.length) {
            // The register is read as binary, not BCD: 0x0123 with factor 0.1 gives 29.1, and with
            // unsigned false 0xFFFF gives -0.1.
            return Double.valueOf(this.factor * (this.unsigned ? registers[offset] & 65535 : registers[offset]));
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
