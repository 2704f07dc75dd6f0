/*
 * Accepts only strings whose length lies between minLength and maxLength, both inclusive; null and
 * non-string objects fail.
 */
package com.calmeto.powerstorage.config;

public class LengthValidator extends ValidatorGroup {
    private int maxLength;
    private int minLength;

    public LengthValidator(int minLength, int maxLength) {
        // Equal bounds are allowed and require an exact length.
        if (minLength < 0 || maxLength < 0 || maxLength < minLength) {
            throw new IllegalArgumentException("from or to is invalid");
        }
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean isValid(Object obj) {
        return obj != null && (obj instanceof String) && ((String) obj).length() >= this.minLength && ((String) obj).length() <= this.maxLength;
    }
}
