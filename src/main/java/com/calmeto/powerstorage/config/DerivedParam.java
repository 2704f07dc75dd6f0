/*
 * A ScaledParam that also carries the required id of another parameter, plus static helpers that
 * scale one value by the ratio of two others.
 */
package com.calmeto.powerstorage.config;

public class DerivedParam extends ScaledParam {
    private String targetParamId;

    public DerivedParam(String id, int startAddress, String name, String targetParamId, String description) {
        super(id, startAddress, name, true, null, 1.0d, 0, description);
        if (targetParamId == null || targetParamId.isEmpty()) {
            throw new IllegalArgumentException("targetParamId is null or empty");
        }
        this.targetParamId = targetParamId;
    }

    public static Double proportion(Double val1, Double val2, Double val3) {
        if (val1 == null || val2 == null || val3 == null || val2.doubleValue() == 0.0d) {
            return null;
        }
        // Returns val1 × val3 / val2, or null when any input is null or val2 is 0; for example 10,
        // 4 and 2 give 5.
        return Double.valueOf(val1.doubleValue() * (val3.doubleValue() / val2.doubleValue()));
    }

    public static Double inverseProportion(Double val1, Double val2, Double val3) {
        if (val1 == null || val2 == null || val3 == null || val1.doubleValue() == 0.0d) {
            return null;
        }
        // Returns val2 × val3 / val1, or null when any input is null or val1 is 0; for example 4,
        // 10 and 2 give 5.
        return Double.valueOf(val2.doubleValue() * (val3.doubleValue() / val1.doubleValue()));
    }

    @Override
    public int getStepSize() {
        return 1;
    }

    public String getTargetParamId() {
        return this.targetParamId;
    }
}
