/*
 * Base for validators that compare texts of up to digitCount digits. The constructor checks both
 * bounds and splits each one into a zero-padded digit array for subclasses.
 */
package com.calmeto.powerstorage.config;

public abstract class RangeSpec extends ValidatorGroup {
    protected String from;
    protected int[] fromDigits;
    /**
     * Assigned before the constructor body runs, so the length checks there already see 4.
     */
    protected int digitCount = 4;
    protected String to;
    protected int[] toDigits;

    public RangeSpec(String fromText, String toText) {
        if (fromText == null || fromText.isEmpty() || toText == null || toText.isEmpty() || fromText.length() > this.digitCount || toText.length() > this.digitCount) {
            throw new IllegalArgumentException("from and to is invalid");
        }
        this.fromDigits = splitDigits(fromText);
        this.toDigits = splitDigits(toText);
    }

    /** Left-pads the text with zeros to digitCount and returns its digits. */
    protected int[] splitDigits(String text) {
        // Callers must pass at most digitCount characters, because a longer text makes padding
        // negative and overruns the digits array. A non-digit character throws
        // NumberFormatException, and "75" gives [0, 0, 7, 5].
        int padding = this.digitCount - text.length();
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < padding; i++) {
            sb.insert(0, "0");
        }
        String padded = sb.toString();
        int[] digits = new int[this.digitCount];
        for (int i = 0; i < padded.length(); i++) {
            digits[i] = Integer.parseInt("" + padded.charAt(i));
        }
        return digits;
    }
}
