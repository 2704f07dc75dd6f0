/*
 * Checks that a text of up to four digits falls inside a from/to range. The range is handled as
 * two two-digit halves: the constructor turns the padded digits from RangeSpec into those halves
 * and checks their order. isValid then compares each half on its own, or compares whole numbers
 * when numericCompare is set.
 */
package com.calmeto.powerstorage.config;

public class ByteBcdRangeValidator extends RangeSpec {
    private boolean numericCompare;

    public ByteBcdRangeValidator(String fromText, String toText, boolean lenient) {
        super(fromText, toText);
        // For example "1231" arrives as digits [1, 2, 3, 1] and becomes halves [12, 31].
        this.fromDigits = packDigits(this.fromDigits);
        this.toDigits = packDigits(this.toDigits);
        if (this.fromDigits[0] > this.toDigits[0]) {
            throw new IllegalArgumentException("from and to is invalid");
        }
        // Unless lenient is set, the second half of from may not be greater than the second half
        // of to.
        if (!lenient && this.fromDigits[1] > this.toDigits[1]) {
            throw new IllegalArgumentException("from and to is invalid");
        }
    }

    /** Combines four digits into two two-digit numbers. */
    private int[] packDigits(int[] digits) {
        return new int[]{Integer.parseInt(new StringBuilder().append(digits[0]).append(digits[1]).toString()), Integer.parseInt(new StringBuilder().append(digits[2]).append(digits[3]).toString())};
    }

    @Override
    public boolean isValid(Object obj) {
        boolean valid = false;
        if (obj != null && obj instanceof String) {
            String text = (String) obj;
            // Texts longer than digitCount are rejected here, because splitDigits can only take at
            // most that many characters.
            if (text.length() <= this.digitCount) {
                try {
                    // A non-digit character makes splitDigits throw, and the catch below turns
                    // that into false. Example: with range "0101" to "1231", "615" is padded to
                    // "0615", split into [6, 15] and accepted.
                    int[] pairs = packDigits(splitDigits(text));
                    if (pairs[0] >= this.fromDigits[0] && pairs[0] <= this.toDigits[0]
                            && !this.numericCompare && pairs[1] >= this.fromDigits[1] && pairs[1] <= this.toDigits[1]) {
                        return true;
                    }
                    if (this.numericCompare) {
                        int value = Integer.parseInt(text);
                        int lower = Integer.parseInt(this.from);
                        int upper = Integer.parseInt(this.to);
                        if (value >= lower && value <= upper) {
                            valid = true;
                        }
                    }
                } catch (Throwable unused) {
                }
            }
        }
        return valid;
    }
}
