/*
 * Part of the cloud server stand-in (see CloudServer): the chart queries of the Data tab. Every answer comes from the
 * device's stored readings; month, year and total energy are sums of stored days.
 *
 * Data (schema): readings.json = array of {"pn","sn","devcode","devaddr" (the device as in plants.json),
 *   "power": {KEY: [{"ts":"yyyy-MM-dd HH:mm:ss","val"}]} with KEY PV_OUTPUT_POWER, GRID_ACTIVE_POWER (< 0 to the
 *   grid), LOAD_ACTIVE_POWER, BATTERY_ACTIVE_POWER (> 0 charging), in kW;
 *   "energy": {KEY: {"yyyy-MM-dd": kWh of that day}} with KEY PV_ENERGY_TODAY, ENERGY_TODAY_TO_GRID,
 *   ENERGY_TODAY_FROM_GRID, LOAD_ENERGY_TODAY, BATTERY_ENERGY_TODAY_CHARGE, BATTERY_ENERGY_TODAY_DISCHARGE}.
 * The device must belong to a plant of the caller; a device with nothing stored answers empty lists.
 */
package com.calmeto.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

final class DataActions {
    private static final String PV_ENERGY = "PV_ENERGY_TODAY";

    static void register(CloudServer s) {
        s.action("queryDeviceActiveOuputPowerCurrent", true, call -> current(s, call));
        s.action("queryDeviceActiveOuputPowerOneDay24Hour", true, call ->
                wrap("outputPower", oneDay(device(s, call), "PV_OUTPUT_POWER", AuthActions.required(call, "date"))));
        s.action("querySPDeviceKeyParameterOneDay", true, call ->
                wrap("detail", oneDay(device(s, call), powerKey(call), AuthActions.required(call, "date"))));
        s.action("queryDeviceEnergyMonthPerDay", true, call ->
                wrap("perday", energy(device(s, call), PV_ENERGY, AuthActions.required(call, "date"), 10, " 00:00:00", false)));
        s.action("queryDeviceEnergyYearPerMonth", true, call ->
                wrap("permonth", energy(device(s, call), PV_ENERGY, AuthActions.required(call, "date"), 7, "-01 00:00:00", false)));
        s.action("queryDeviceEnergyTotalPerYear", true, call ->
                wrap("peryear", energy(device(s, call), PV_ENERGY, "", 4, "-01-01 00:00:00", false)));
        s.action("querySPDeviceKeyParameterMonthPerDay", true, call ->
                wrap("option", energy(device(s, call), energyKey(call), AuthActions.required(call, "date"), 10, "", true)));
        s.action("querySPDeviceKeyParameterYearPerMonth", true, call ->
                wrap("option", energy(device(s, call), energyKey(call), AuthActions.required(call, "date"), 7, "", true)));
        s.action("querySPDeviceKeyParameterTotalPerYear", true, call ->
                wrap("option", energy(device(s, call), energyKey(call), "", 4, "", true)));
    }

    private static JsonObject wrap(String key, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(key, list);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The readings of the device named by pn/devcode/devaddr/sn, which must belong to one of the caller's plants
     * (an empty object when nothing is stored for it).
     */
    private static JsonObject device(CloudServer s, Call call) throws ApiError {
        String[] dev = AuthActions.device(call, s);
        JsonArray readings = s.data().getAsJsonArray("readings");
        for (JsonElement e : readings == null ? new JsonArray() : readings) {
            JsonObject d = e.getAsJsonObject();
            if (dev[0].equals(d.get("pn").getAsString()) && dev[1].equals(d.get("devcode").getAsString())
                    && dev[2].equals(d.get("devaddr").getAsString()) && dev[3].equals(d.get("sn").getAsString())) {
                return d;
            }
        }
        return new JsonObject();
    }

    private static JsonArray series(JsonObject device, String group, String key) {
        JsonObject g = device.getAsJsonObject(group);
        JsonElement list = g == null ? null : g.get(key);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static String powerKey(Call call) throws ApiError {
        String p = AuthActions.required(call, "parameter");
        if (!p.equals("GRID_ACTIVE_POWER") && !p.equals("LOAD_ACTIVE_POWER") && !p.equals("BATTERY_ACTIVE_POWER")) {
            throw new ApiError(0x000B, "ERR_INVALID_PARAMETER");
        }
        return p;
    }

    /** The day series behind a parameter: a cumulative key (ENERGY_TOTAL_TO_GRID ...) is summed from its daily twin. */
    private static String energyKey(Call call) throws ApiError {
        String p = AuthActions.required(call, "parameter").replace("TOTAL", "TODAY");
        if (!p.equals("ENERGY_TODAY_TO_GRID") && !p.equals("ENERGY_TODAY_FROM_GRID") && !p.equals("LOAD_ENERGY_TODAY")
                && !p.equals("BATTERY_ENERGY_TODAY_CHARGE") && !p.equals("BATTERY_ENERGY_TODAY_DISCHARGE")) {
            throw new ApiError(0x000B, "ERR_INVALID_PARAMETER");
        }
        return p;
    }

    /** The latest PV power reading up to now; with none the device has put out nothing: 0 now. */
    private static JsonElement current(CloudServer s, Call call) throws ApiError {
        String now = now();
        JsonObject latest = null;
        for (JsonElement e : series(device(s, call), "power", "PV_OUTPUT_POWER")) {
            String ts = e.getAsJsonObject().get("ts").getAsString();
            if (ts.compareTo(now) <= 0 && (latest == null || ts.compareTo(latest.get("ts").getAsString()) > 0)) {
                latest = e.getAsJsonObject();
            }
        }
        if (latest == null) {
            latest = new JsonObject();
            latest.addProperty("ts", now);
            latest.addProperty("val", "0.000");
        }
        return latest;
    }

    /** The readings of one series on one day (yyyy-MM-dd), in time order. */
    private static JsonArray oneDay(JsonObject device, String key, String date) {
        TreeMap<String, JsonElement> byTime = new TreeMap<>();
        for (JsonElement e : series(device, "power", key)) {
            String ts = e.getAsJsonObject().get("ts").getAsString();
            if (ts.startsWith(date + " ")) {
                byTime.put(ts, e);
            }
        }
        JsonArray out = new JsonArray();
        byTime.values().forEach(out::add);
        return out;
    }

    /**
     * Sums the stored days of a series that fall in the given period (prefix "yyyy-MM" / "yyyy" / "" for all) per
     * group of the first {@code groupLength} characters of the day (10 day, 7 month, 4 year), in time order. Entries
     * are {ts: group + tsSuffix, val} or, for the SP actions, {gts: group, val}. Per year every year from the first one
     * with readings (or the current one) to the current year is listed, 0 where nothing is stored.
     */
    private static JsonArray energy(JsonObject device, String key, String period, int groupLength, String tsSuffix, boolean gts) {
        TreeMap<String, BigDecimal> sums = new TreeMap<>();
        JsonElement days = device.getAsJsonObject("energy") == null ? null : device.getAsJsonObject("energy").get(key);
        if (days != null) {
            for (Map.Entry<String, JsonElement> day : days.getAsJsonObject().entrySet()) {
                if (day.getKey().startsWith(period)) {
                    String group = day.getKey().substring(0, groupLength);
                    sums.merge(group, new BigDecimal(day.getValue().getAsString()), BigDecimal::add);
                }
            }
        }
        if (groupLength == 4) {
            int thisYear = Integer.parseInt(now().substring(0, 4));
            for (int y = sums.isEmpty() ? thisYear : Integer.parseInt(sums.firstKey()); y <= thisYear; y++) {
                sums.putIfAbsent(String.valueOf(y), BigDecimal.ZERO);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
            JsonObject o = new JsonObject();
            if (gts) {
                o.addProperty("gts", e.getKey());
            } else {
                o.addProperty("ts", e.getKey() + tsSuffix);
            }
            o.addProperty("val", e.getValue().setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString());
            out.add(o);
        }
        return out;
    }
}
