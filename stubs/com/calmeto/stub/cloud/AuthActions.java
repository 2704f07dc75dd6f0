/*
 * Part of the cloud server stand-in (see CloudServer): accounts (log in, register, password, profile, avatar upload and
 * the images it serves), the device control fields, and the app update JSON with the APK it names.
 * Data: users.json, companies.json (known company keys), stock.json (dataloggers not yet registered, with their
 * devices), plants.json (a registration appends the new plant there), ctrl.json (control fields per devcode, factory
 * values per devcode, values written per device), images.json (uploaded images, base64), appupdate.json (latest
 * version, its description, the APK path and bytes).
 */
package com.calmeto.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

final class AuthActions {
    private static final String[] ACCOUNT_FIELDS = {"uid", "usr", "cname", "desc", "email", "mobile", "caddr", "gts", "role",
            "enable", "photo", "dist", "lastAtuhAddr", "lastAtuhTs", "vendor", "ctel", "qq", "wx", "qname"};

    static void register(final CloudServer s) {
        s.action("authSource", false, call -> login(call, s, call.param("usr"), true));
        s.action("authV2", false, call -> login(call, s, call.param("user"), false));
        s.action("regAddPlant", false, call -> registerPlant(call, s));
        s.action("updatePassword", true, call -> {
            String newpwd = required(call, "newpwd");
            // The app wraps sha1hex(new) with RC4 keyed by sha1hex(old): only the right old password yields a sha1 hex.
            String plain = CloudServer.rc4Hex(text(call.user, "pwdSha1"), newpwd);
            if (!plain.matches("[0-9a-f]{40}")) {
                throw new ApiError(0x0010, "ERR_PWD_VERIF_FAIL");
            }
            call.user.addProperty("pwdSha1", plain);
            return null;
        });
        s.action("editAccount", true, call -> {
            call.user.addProperty("qname", required(call, "qname"));
            if (call.param("photo") != null) {
                call.user.addProperty("photo", call.param("photo"));
            }
            return null;
        });
        s.action("uploadImg", true, call -> upload(call, s));
        s.action("queryAccountInfo", true, call -> {
            JsonObject dat = new JsonObject();
            for (String key : ACCOUNT_FIELDS) {
                dat.addProperty(key, text(call.user, key));
            }
            return dat;
        });
        s.action("webQueryDeviceCtrlField", true, call -> {
            JsonObject dat = new JsonObject();
            dat.add("field", fields(s, device(call, s)));
            return dat;
        });
        s.action("queryDeviceCtrlValue", true, call -> {
            String[] dev = device(call, s);
            JsonObject field = field(s, dev, required(call, "id"));
            String val = storedValue(s, dev, field);
            JsonObject dat = new JsonObject();
            dat.addProperty("id", text(field, "id"));
            // A choice is stored by its key and read back by its label.
            dat.addProperty("val", hasItems(field) ? labelOf(field, val) : val);
            return dat;
        });
        s.action("ctrlDevice", true, call -> {
            String[] dev = device(call, s);
            JsonObject field = field(s, dev, required(call, "id"));
            String val = required(call, "val");
            if (hasItems(field) && labelOf(field, val) == null) {
                throw new ApiError(0x000B, "ERR_PARAM");
            }
            JsonObject values = obj(obj(s.data(), "ctrl"), "values");
            obj(values, deviceKey(dev)).addProperty(text(field, "id"), val);
            JsonObject dat = new JsonObject();
            dat.addProperty("dat", text(field, "id") + "=" + val);
            return dat;
        });
        s.file("/img", call -> {
            JsonElement img;
            synchronized (s) {
                img = obj(s.data(), "images").get(String.valueOf(call.param("name")));
            }
            if (img == null) {
                return new CloudServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            String type = call.param("name").endsWith(".png") ? "image/png" : "image/jpeg";
            return new CloudServer.Reply(200, type, Base64.getDecoder().decode(img.getAsString()));
        });
        CloudServer.Route updateJson = call -> {
            JsonObject dat = new JsonObject();
            synchronized (s) {
                JsonObject update = obj(s.data(), "appupdate");
                dat.addProperty("ver", text(update, "ver"));
                dat.addProperty("desc", text(update, "desc"));
                dat.addProperty("url", s.baseUrl() + text(update, "apk"));
            }
            JsonObject out = new JsonObject();
            out.add("dat", dat);
            return new CloudServer.Reply(200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        };
        s.file("/bin/json/SmartClient_ems_app.json", updateJson);
        s.file("/bin/json/app_version.json", updateJson);
        s.file(text(obj(s.data(), "appupdate"), "apk"), call -> {
            String apk;
            synchronized (s) {
                apk = text(obj(s.data(), "appupdate"), "apkBase64");
            }
            return new CloudServer.Reply(200, "application/vnd.android.package-archive", Base64.getDecoder().decode(apk));
        });
    }

    private static JsonElement login(Call call, CloudServer s, String usr, boolean withCompanyKey) throws ApiError {
        String salt = call.param("salt");
        if (usr == null || salt == null || call.param("sign") == null
                || (withCompanyKey && call.param("company-key") == null)) {
            throw new ApiError(0x0007, "ERR_MISSING_PARAM");
        }
        if (withCompanyKey) {
            checkCompanyKey(call, s);
        }
        JsonObject user = s.findUser(usr);
        if (user == null) {
            throw new ApiError(0x0105, "ERR_NOT_FOUND_USR");
        }
        if (!signedOver(call, salt + text(user, "pwdSha1"))) {
            throw new ApiError(0x0010, "ERR_PWD_VERIF_FAIL");
        }
        if (text(user, "token").isEmpty()) {
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
        }
        user.addProperty("lastAtuhTs", now(0));
        JsonObject dat = new JsonObject();
        dat.addProperty("secret", text(user, "secret"));
        dat.addProperty("expire", now(7L * 24 * 3600 * 1000));
        dat.addProperty("token", text(user, "token"));
        dat.addProperty("role", text(user, "role"));
        return dat;
    }

    /** A new user with a plant holding the datalogger whose PN starts with sn and whose key decrypts pwd. */
    private static JsonElement registerPlant(Call call, CloudServer s) throws ApiError {
        String usr = required(call, "usr");
        String pwd = required(call, "pwd");
        String mobile = required(call, "mobile");
        String email = required(call, "email");
        String sn = required(call, "sn");
        String salt = required(call, "salt");
        required(call, "sign");
        required(call, "company-key");
        checkCompanyKey(call, s);
        if (s.findUser(usr) != null) {
            throw new ApiError(0x0106, "ERR_USR_EXISTS");
        }
        JsonArray stock = s.data().getAsJsonArray("stock");
        JsonObject logger = null;
        String pwdSha1 = null;
        for (JsonElement e : stock) {
            String pn = text(e.getAsJsonObject(), "pn");
            if (pn.startsWith(sn) && pwd.matches("([0-9a-f]{2})+")) {
                String plain = CloudServer.rc4Hex(CloudServer.sha1Hex(pn), pwd);
                if (signedOver(call, salt + plain)) {
                    logger = e.getAsJsonObject();
                    pwdSha1 = plain;
                    break;
                }
            }
        }
        if (logger == null) {
            throw new ApiError(0x0101, "ERR_NOT_FOUND_DATALOGGER");
        }
        JsonArray users = s.data().getAsJsonArray("users");
        int uid = 0;
        for (JsonElement e : users) {
            uid = Math.max(uid, Integer.parseInt(text(e.getAsJsonObject(), "uid")));
        }
        JsonObject user = new JsonObject();
        for (String key : ACCOUNT_FIELDS) {
            user.addProperty(key, "");
        }
        user.addProperty("uid", String.valueOf(uid + 1));
        user.addProperty("usr", usr);
        user.addProperty("pwdSha1", pwdSha1);
        user.addProperty("token", "");
        user.addProperty("secret", "");
        user.addProperty("role", "0");
        user.addProperty("email", email);
        user.addProperty("mobile", mobile);
        user.addProperty("gts", now(0));
        user.addProperty("enable", "true");
        users.add(user);
        stock.remove(logger);
        addPlant(s, user, logger);
        return null;
    }

    private static JsonElement upload(Call call, CloudServer s) throws ApiError {
        byte[] bytes = call.file("file");
        if (bytes == null) {
            throw new ApiError(0x0007, "ERR_MISSING_PARAM");
        }
        JsonObject images = obj(s.data(), "images");
        String name = "u" + text(call.user, "uid") + "_" + (images.size() + 1);
        String big = name + (String.valueOf(call.fileName("file")).endsWith(".png") ? ".png" : ".jpg");
        images.addProperty(big, Base64.getEncoder().encodeToString(bytes));
        String small = big;
        byte[] thumb = "true".equals(call.param("thumbnail")) ? thumbnail(bytes) : null;
        if (thumb != null) {
            small = name + "_s.jpg";
            images.addProperty(small, Base64.getEncoder().encodeToString(thumb));
        }
        JsonObject dat = new JsonObject();
        dat.addProperty("picSmall", s.baseUrl() + "/img?name=" + small);
        dat.addProperty("picBig", s.baseUrl() + "/img?name=" + big);
        return dat;
    }

    /** At most 100 px wide, JPEG; null when the bytes are no image ImageIO reads. */
    private static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null) {
                return null;
            }
            int w = Math.min(100, img.getWidth());
            int h = Math.max(1, img.getHeight() * w / img.getWidth());
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            small.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** pn, devcode, devaddr, sn of a device in one of the caller's plants. */
    static String[] device(Call call, CloudServer s) throws ApiError {
        String[] dev = {required(call, "pn"), required(call, "devcode"), required(call, "devaddr"), required(call, "sn")};
        if (!hasDevice(s, call.user, dev)) {
            throw new ApiError(0x0102, "ERR_NOT_FOUND_DEVICE");
        }
        return dev;
    }

    private static JsonArray fields(CloudServer s, String[] dev) {
        JsonElement list = obj(obj(s.data(), "ctrl"), "fields").get(dev[1]);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static JsonObject field(CloudServer s, String[] dev, String id) throws ApiError {
        for (JsonElement e : fields(s, dev)) {
            if (id.equals(text(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(0x000B, "ERR_PARAM");
    }

    /** The value written to this device, else the factory value of its devcode, else "". */
    private static String storedValue(CloudServer s, String[] dev, JsonObject field) {
        JsonObject ctrl = obj(s.data(), "ctrl");
        String id = text(field, "id");
        String val = text(obj(obj(ctrl, "values"), deviceKey(dev)), id);
        return val.isEmpty() ? text(obj(obj(ctrl, "defaults"), dev[1]), id) : val;
    }

    private static boolean hasItems(JsonObject field) {
        return field.get("item") != null && field.get("item").isJsonArray();
    }

    private static String labelOf(JsonObject field, String key) {
        for (JsonElement e : field.getAsJsonArray("item")) {
            if (key.equals(text(e.getAsJsonObject(), "key"))) {
                return text(e.getAsJsonObject(), "val");
            }
        }
        return null;
    }

    /** Appends the new user's plant, holding the registered datalogger, to plants.json. */
    private static void addPlant(CloudServer s, JsonObject user, JsonObject logger) {
        if (!s.data().has("plants")) {
            s.data().add("plants", new JsonArray());
        }
        JsonArray plants = s.data().getAsJsonArray("plants");
        int pid = 0;
        for (JsonElement e : plants) {
            pid = Math.max(pid, Integer.parseInt(text(e.getAsJsonObject(), "pid")));
        }
        JsonObject plant = new JsonObject();
        plant.addProperty("pid", String.valueOf(pid + 1));
        plant.addProperty("uid", text(user, "uid"));
        plant.addProperty("usr", text(user, "usr"));
        plant.addProperty("name", text(user, "usr"));
        JsonArray collectors = new JsonArray();
        collectors.add(logger);
        plant.add("collector", collectors);
        plants.add(plant);
    }

    private static boolean hasDevice(CloudServer s, JsonObject user, String[] dev) {
        JsonArray plants = s.data().getAsJsonArray("plants");
        for (JsonElement p : plants == null ? new JsonArray() : plants) {
            if (!text(user, "uid").equals(text(p.getAsJsonObject(), "uid"))) {
                continue;
            }
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("collector")) {
                if (!dev[0].equals(text(c.getAsJsonObject(), "pn"))) {
                    continue;
                }
                for (JsonElement d : c.getAsJsonObject().getAsJsonArray("device")) {
                    JsonObject o = d.getAsJsonObject();
                    if (dev[1].equals(text(o, "devcode")) && dev[2].equals(text(o, "devaddr")) && dev[3].equals(text(o, "sn"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String deviceKey(String[] dev) {
        return String.join("/", dev);
    }

    private static void checkCompanyKey(Call call, CloudServer s) throws ApiError {
        for (JsonElement e : s.data().getAsJsonArray("companies")) {
            if (e.getAsString().equals(call.param("company-key"))) {
                return;
            }
        }
        throw new ApiError(0x000F, "ERR_NOT_FOUND_COMPANY_KEY");
    }

    /** sign == sha1hex(head + tail), tail = the query after salt=..., raw or percent-decoded. */
    private static boolean signedOver(Call call, String head) {
        String q = call.rawQuery;
        int at = q.indexOf("salt=");
        int tailStart = q.indexOf('&', at);
        String tail = tailStart < 0 ? "" : q.substring(tailStart);
        String sign = call.param("sign");
        return CloudServer.sha1Hex(head + tail).equals(sign) || CloudServer.sha1Hex(head + CloudServer.percentDecode(tail)).equals(sign);
    }

    static String required(Call call, String name) throws ApiError {
        String v = call.param(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(0x0007, "ERR_MISSING_PARAM");
        }
        return v;
    }

    static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? "" : e.getAsString();
    }

    private static String now(long plusMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusMs));
    }
}
