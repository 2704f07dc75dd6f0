/*
 * Drives the registration screen, opened through the login screen's register button, and checks
 * each result against the server's stored data. A good registration must create the user and
 * attach a plant whose first collector holds the entered PN, and those credentials must then log
 * in to HomeActivity. Faulty fields are entered one at a time; each must toast its own string
 * resource, and none may create the account. A user name that already exists must show the
 * server's own error text.
 */
package com.calmeto.smartclient.ems.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calmeto.smartclient.ems.CloudAuthSupport;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.home.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisteActivityTest extends CloudAuthSupport {
    /** Opens the register screen from the launcher's register button. */
    private RegisteActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_registe);
        // Builds RegisteActivity from the intent the login screen actually started, so any extras
        // that screen passes reach the register screen as they do in the app.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisteActivity.class, intent).setup().get();
    }

    /**
     * Writes all six fields on every call, so a loop that reuses one screen never keeps a value
     * left over from the previous case.
     */
    private static void fill(RegisteActivity a, String usr, String email, String pwd, String confirm, String phone, String pn) {
        type(a, R.id.et_username, usr);
        type(a, R.id.et_email, email);
        type(a, R.id.et_pwd, pwd);
        type(a, R.id.et_pwd_confirm, confirm);
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_pn, pn);
    }

    @Test
    public void registeredUserGetsPlantAndCanLogIn() throws Exception {
        RegisteActivity a = openRegister();
        fill(a, "carol", "carol@example.com", "carolpw1", "carolpw1", "5550404", "W0040KA1234567");
        click(a, R.id.btn_registe);
        // Registration answers asynchronously; the success toast is the sign that the server has
        // stored the new user.
        waitUntil(() -> a.getString(R.string.reg_success).equals(ShadowToast.getTextOfLatestToast()));

        // Under the server lock, finds the plant whose usr is carol and reads the PN of its first
        // collector; if several plants matched, the last one would win.
        JsonObject carol = user(cloud, "carol");
        assertNotNull(carol);
        String pn = null;
        synchronized (cloud) {
            for (JsonElement p : cloud.data().getAsJsonArray("plants")) {
                if ("carol".equals(p.getAsJsonObject().get("usr").getAsString())) {
                    pn = p.getAsJsonObject().getAsJsonArray("collector").get(0).getAsJsonObject().get("pn").getAsString();
                }
            }
        }
        assertEquals("W0040KA1234567", pn);

        // The same password must work at once: the login screen finishes and its next started
        // activity is HomeActivity.
        LoginActivity login = pressLogIn("carol", "carolpw1");
        waitUntil(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachFieldCheckStopsWithItsMessage() throws Exception {
        RegisteActivity a = openRegister();
        // Each row changes only the field under test from the valid data of the first test, and
        // its last cell is the name of the string resource expected as toast. For example, the
        // 12-character PN W0040KA12345 is refused where the 14-character W0040KA1234567 passes.
        String[][] cases = {
                {"c", "carol@example.com", "carolpw1", "carolpw1", "5550404", "W0040KA1234567", "reg_name_tip"},
                {"carol", "carol@example.com", "carolpw1", "carolpw2", "5550404", "W0040KA1234567", "reg_pwd_inconstent_tip"},
                {"carol", "carol@example.com", "short", "short", "5550404", "W0040KA1234567", "reg_pwd_length_tip"},
                {"carol", "", "carolpw1", "carolpw1", "5550404", "W0040KA1234567", "reg_email_length_tip"},
                {"carol", "carol@example", "carolpw1", "carolpw1", "5550404", "W0040KA1234567", "reg_email_format_tip"},
                {"carol", "carol@example.com", "carolpw1", "carolpw1", "555", "W0040KA1234567", "reg_phone_length_tip"},
                {"carol", "carol@example.com", "carolpw1", "carolpw1", "5550404", "", "reg_datalogger_pn_tip"},
                {"carol", "carol@example.com", "carolpw1", "carolpw1", "5550404", "W0040KA12345", "reg_datalogger_pn_tip"},
        };
        for (String[] c : cases) {
            // Clears old toasts so the read below belongs to this click alone; the checks answer
            // right away, without any waiting.
            ShadowToast.reset();
            fill(a, c[0], c[1], c[2], c[3], c[4], c[5]);
            click(a, R.id.btn_registe);
            // Resolves the resource name at run time, and c[6] doubles as the assertion message,
            // so a failure names the case.
            int id = a.getResources().getIdentifier(c[6], "string", a.getPackageName());
            assertEquals(c[6], a.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // Gives any request that a click might have sent time to reach the server, then runs
        // queued main-thread work, before checking that no carol account exists.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(user(cloud, "carol"));
    }

    @Test
    public void takenUserNameShowsServerError() throws Exception {
        RegisteActivity a = openRegister();
        fill(a, "alice", "alice2@example.com", "another1", "another1", "5550505", "W0040KA9876543");
        click(a, R.id.btn_registe);
        // The expected text is the server's message as sent, not a string resource, because the
        // fixture already holds a user named alice.
        waitUntil(() -> "User name already taken".equals(ShadowToast.getTextOfLatestToast()));
    }
}
