/*
 * Reads and writes a month/day pair as BCD in one register, shown through FormattedParam as two
 * two-digit parts joined by a slash.
 */
package com.calmeto.powerstorage.config;

public class MonthDayParam extends FormattedParam {
    public MonthDayParam(String id, int startAddress, String name, String description) {
        super(id, startAddress, name, description, "%s/%s", true);
    }

    @Override
    public short[] parseValue(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Exactly one slash is required; "7/" splits into a single part and is rejected.
        if (text.split("/").length != 2) {
            return null;
        }
        String[] split = text.split("/");
        String joined;
        try {
            Integer month = Integer.parseInt(split[0]);
            Integer day = Integer.parseInt(split[1]);
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                return null;
            }
            // Each part is padded to two digits and the parts are joined, so "7/4" becomes "0704",
            // which the BCD path stores as 0x0704.
            if (split[0].length() == 1) {
                split[0] = "0" + split[0];
            }
            if (split[1].length() == 1) {
                split[1] = "0" + split[1];
            }
            joined = split[0] + split[1];
        } catch (Exception e) {
            return null;
        }
        return super.parseValue(joined);
    }
}
