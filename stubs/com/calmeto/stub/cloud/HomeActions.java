/*
 * Part of the cloud server stand-in (see CloudServer): the Home tab's actions (plants, dataloggers and their
 * devices, live key values, device detail, alarms; adding and deleting a datalogger).
 *
 * Data (schema):
 * - plants.json: array of plants {"pid","uid","usr","name","nominalPower","energy","energyTotal","outputPower",
 *   "status" (int),"unitProfit","collector":[datalogger]}; uid/usr are the owner's from users.json. Only pid, uid,
 *   usr, name and collector are required (missing numbers answer "0.000").
 *   datalogger = {"pn","alias","device":[{"sn","devcode" (int),"devaddr"}]} (the same shape as in stock.json).
 * - stock.json (shared with AuthActions): dataloggers not bound to any plant; addCollectorV2 moves one into a plant,
 *   delCollector moves it back, distAddCollector (a vendor) enters a new one.
 * - lastdata.json: object by device sn: {"keys":{KEY:{"val","unit"}}, "groups":{"pv_"|"by_"|"bc_"|"bt_"|"gd_"|"sy_":
 *   [{"id","par","val","unit"}]}}: the device's latest key values and detail groups.
 * - alarms.json: array of {"id","pid","pn","devcode" (int),"devaddr","sn","status" (bool),"level" (int),"code","desc",
 *   "handle" (bool),"gts","cts"}; uid, usr, plant and alias are taken from the plant.
 */
package com.calmeto.stub.cloud;

import static com.calmeto.stub.cloud.AuthActions.obj;
import static com.calmeto.stub.cloud.AuthActions.required;
import static com.calmeto.stub.cloud.AuthActions.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeActions {
    private static final String[] PLANT_NUMBERS = {"nominalPower", "energy", "energyTotal", "outputPower"};

    static void register(final CloudServer s) {
        s.action("webQueryPlants", true, call -> {
            JsonArray list = new JsonArray();
            for (JsonObject plant : plantsOf(s, call.user)) {
                JsonObject out = new JsonObject();
                for (String key : new String[]{"uid", "pid", "name", "usr"}) {
                    out.addProperty(key, text(plant, key));
                }
                for (String key : PLANT_NUMBERS) {
                    out.addProperty(key, number(plant, key));
                }
                out.addProperty("status", plant.has("status") ? plant.get("status").getAsInt() : 0);
                JsonObject profit = new JsonObject();
                profit.addProperty("unitProfit", number(plant, "unitProfit"));
                out.add("profit", profit);
                list.add(out);
            }
            JsonObject dat = new JsonObject();
            dat.addProperty("page", 0);
            dat.addProperty("pagesize", Math.max(10, list.size()));
            dat.addProperty("total", list.size());
            dat.add("plant", list);
            return dat;
        });
        s.action("queryPlantDeviceView", true, call -> {
            JsonObject plant = plant(s, call.user, required(call, "plantid"));
            JsonArray collectors = collectors(plant);
            if (collectors.size() == 0) {
                throw new ApiError(0x0101, "ERR_NOT_FOUND_DATALOGGER");
            }
            JsonArray dat = new JsonArray();
            for (JsonElement e : collectors) {
                JsonObject c = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("pn", text(c, "pn"));
                JsonArray devices = new JsonArray();
                for (JsonElement d : devices(c)) {
                    JsonObject dev = new JsonObject();
                    dev.addProperty("sn", text(d.getAsJsonObject(), "sn"));
                    dev.addProperty("devcode", d.getAsJsonObject().get("devcode").getAsInt());
                    dev.addProperty("devaddr", text(d.getAsJsonObject(), "devaddr"));
                    devices.add(dev);
                }
                out.add("device", devices);
                dat.add(out);
            }
            return dat;
        });
        s.action("queryDeviceKeyParameterLastData", true, call -> {
            JsonObject keys = obj(lastData(s, call), "keys");
            JsonArray pars = new JsonArray();
            for (String wanted : required(call, "parameter").split(",")) {
                for (String key : keys.keySet()) {
                    if (key.equalsIgnoreCase(wanted.trim())) {
                        JsonObject item = new JsonObject();
                        item.addProperty("val", text(keys.getAsJsonObject(key), "val"));
                        item.addProperty("par", key);
                        item.addProperty("unit", text(keys.getAsJsonObject(key), "unit"));
                        pars.add(item);
                    }
                }
            }
            JsonObject dat = new JsonObject();
            dat.add("pars", pars);
            return dat;
        });
        s.action("querySPDeviceLastData", true, call -> {
            JsonObject dat = new JsonObject();
            dat.add("pars", obj(lastData(s, call), "groups").deepCopy());
            return dat;
        });
        s.action("delCollector", true, call -> {
            String pn = required(call, "pn");
            for (JsonObject plant : plantsOf(s, call.user)) {
                JsonArray collectors = collectors(plant);
                for (JsonElement c : collectors) {
                    if (pn.equals(text(c.getAsJsonObject(), "pn"))) {
                        collectors.remove(c);
                        stock(s).add(c);
                        return null;
                    }
                }
            }
            throw new ApiError(0x0101, "ERR_NOT_FOUND_DATALOGGER");
        });
        s.action("addCollectorV2", true, call -> {
            String[] pnAlias = required(call, "collectors").split(",", 2);
            addCollector(s, plant(s, call.user, required(call, "pid")), pnAlias[0],
                    pnAlias.length > 1 ? pnAlias[1] : "");
            return null;
        });
        s.action("distAddCollector", true, call -> {
            // A vendor enters a new datalogger into the stock; an owner binds it to a plant later.
            String pn = required(call, "pn");
            if (findCollector(s, pn) != null) {
                throw new ApiError(0x0103, "ERR_DATALOGGER_IN_USE");
            }
            JsonObject c = new JsonObject();
            c.addProperty("pn", pn);
            c.addProperty("alias", call.param("alias") == null ? "" : call.param("alias"));
            c.add("device", new JsonArray());
            stock(s).add(c);
            return null;
        });
        s.action("webQueryPlantsWarning", true, call -> {
            String sdate = call.param("sdate") == null ? "" : call.param("sdate");
            String edate = call.param("edate") == null ? "" : call.param("edate");
            int page = Integer.parseInt(required(call, "page"));
            int pagesize = Integer.parseInt(required(call, "pagesize"));
            List<JsonObject> found = new ArrayList<>();
            List<JsonObject> plants = plantsOf(s, call.user);
            for (JsonElement e : s.data().getAsJsonArray("alarms")) {
                JsonObject alarm = e.getAsJsonObject();
                String gts = text(alarm, "gts");
                if ((!sdate.isEmpty() && gts.compareTo(sdate) < 0) || (!edate.isEmpty() && gts.compareTo(edate) > 0)) {
                    continue;
                }
                for (JsonObject plant : plants) {
                    if (text(plant, "pid").equals(text(alarm, "pid"))) {
                        JsonObject out = alarm.deepCopy();
                        out.addProperty("uid", text(plant, "uid"));
                        out.addProperty("usr", text(plant, "usr"));
                        out.addProperty("plant", text(plant, "name"));
                        out.addProperty("alias", text(plant, "name"));
                        found.add(out);
                    }
                }
            }
            if (found.isEmpty()) {
                throw new ApiError(0x000C, "ERR_NO_RECORD");
            }
            found.sort((a, b) -> text(b, "gts").compareTo(text(a, "gts")));
            JsonArray warning = new JsonArray();
            for (int i = page * pagesize; i < found.size() && i < (page + 1) * pagesize; i++) {
                warning.add(found.get(i));
            }
            JsonObject dat = new JsonObject();
            dat.addProperty("page", page);
            dat.addProperty("pagesize", pagesize);
            dat.addProperty("total", found.size());
            dat.add("warning", warning);
            return dat;
        });
    }

    /** Moves the stock datalogger pn, named alias, into the plant. */
    private static void addCollector(CloudServer s, JsonObject plant, String pn, String alias) throws ApiError {
        if (pn.isEmpty()) {
            throw new ApiError(0x0007, "ERR_MISSING_PARAM");
        }
        for (JsonElement e : stock(s)) {
            if (pn.equals(text(e.getAsJsonObject(), "pn"))) {
                stock(s).remove(e);
                e.getAsJsonObject().addProperty("alias", alias);
                collectors(plant).add(e);
                return;
            }
        }
        if (findCollector(s, pn) != null) {
            throw new ApiError(0x0103, "ERR_DATALOGGER_IN_USE");
        }
        throw new ApiError(0x0101, "ERR_NOT_FOUND_DATALOGGER");
    }

    /** The datalogger pn in any plant or in the stock, or null. */
    private static JsonObject findCollector(CloudServer s, String pn) {
        List<JsonElement> all = new ArrayList<>();
        stock(s).forEach(all::add);
        JsonArray plants = s.data().getAsJsonArray("plants");
        for (JsonElement p : plants == null ? new JsonArray() : plants) {
            collectors(p.getAsJsonObject()).forEach(all::add);
        }
        for (JsonElement c : all) {
            if (pn.equals(text(c.getAsJsonObject(), "pn"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The latest data of the caller's device named by pn, devcode, devaddr and sn. */
    private static JsonObject lastData(CloudServer s, Call call) throws ApiError {
        return obj(obj(s.data(), "lastdata"), AuthActions.device(call, s)[3]);
    }

    private static List<JsonObject> plantsOf(CloudServer s, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray plants = s.data().getAsJsonArray("plants");
        for (JsonElement e : plants == null ? new JsonArray() : plants) {
            if (text(user, "uid").equals(text(e.getAsJsonObject(), "uid"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject plant(CloudServer s, JsonObject user, String pid) throws ApiError {
        for (JsonObject plant : plantsOf(s, user)) {
            if (pid.equals(text(plant, "pid"))) {
                return plant;
            }
        }
        throw new ApiError(0x0104, "ERR_NOT_FOUND_PLANT");
    }

    private static JsonArray collectors(JsonObject plant) {
        if (!plant.has("collector")) {
            plant.add("collector", new JsonArray());
        }
        return plant.getAsJsonArray("collector");
    }

    private static JsonArray devices(JsonObject collector) {
        return collector.has("device") ? collector.getAsJsonArray("device") : new JsonArray();
    }

    private static JsonArray stock(CloudServer s) {
        if (!s.data().has("stock")) {
            s.data().add("stock", new JsonArray());
        }
        return s.data().getAsJsonArray("stock");
    }

    private static String number(JsonObject o, String key) {
        String v = text(o, key);
        return v.isEmpty() ? "0.000" : v;
    }
}
