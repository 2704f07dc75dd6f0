/*
 * Turns an energy reading into a short label: the value is scaled down by powers of 1000 into kWh,
 * MWh, GWh or TWh and cut, not rounded, to one decimal place.
 */
package com.calmeto.smartclient.ems.util;

import java.math.BigDecimal;

public final class EnergyFormatter {

    public static String trimToOneDecimal(String input) {
        try {
            // Keeps one character after the last dot. "5." has none, so substring throws and the
            // input comes back unchanged; a null input also comes back unchanged.
            int index = input.lastIndexOf(".");
            if (index >= 0) {
                input = input.substring(0, index + 2);
            }
        } catch (Exception ignore) {}
        return input;
    }

    public static String formatEnergy(String value) {

        try {
            // Thresholds are strict: 1000 stays "1000kWh" and 2500 becomes "2.5MWh". BigDecimal
            // keeps the float's binary value, so 1234 becomes 1.2339999… and prints "1.2MWh".
            // Non-numeric text is returned as given.
            float floatValue = Float.parseFloat(value);
            if (floatValue > 1000000000) {
                float tvalue = floatValue / 1000000000f;
                BigDecimal tWh = new BigDecimal(tvalue);

                value = trimToOneDecimal(tWh.toString()) + "TWh";
            } else if (floatValue > 1000000) {
                float gvalue = floatValue / 1000000f;
                BigDecimal gWh = new BigDecimal(gvalue);
                value = trimToOneDecimal(gWh.toString()) + "GWh";
            } else if (floatValue > 1000) {
                float mvalue = floatValue / 1000f;
                BigDecimal mWh = new BigDecimal(mvalue);
                value = trimToOneDecimal(mWh.toString()) + "MWh";
            } else {
                BigDecimal Wh = new BigDecimal(floatValue);
                value = trimToOneDecimal(Wh.toString()) + "kWh";
            }
        } catch (Exception ignore) {}

        return value;
    }

}
