/*
 * Runs LoginActivity against the cloud server from CloudAuthSupport, with a fresh server for each
 * test. logIn fills the form, sets remember me and presses the button; results come back from
 * background requests, so each test waits with waitUntil for the screen to finish, a toast or a
 * dialog. The tests cover a successful log-in, the form refilled on the next start, the two
 * failure toasts, the button to the local half, and the update offer with and without a newer
 * version.
 */
package com.calmeto.smartclient.ems.ui.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.powerstorage.WelcomeMainActivity;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.CloudAuthSupport;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends CloudAuthSupport {
    /**
     * Each call builds a new LoginActivity, so tests can log in more than once and compare the
     * screens.
     */
    private LoginActivity logIn(String usr, String pwd, boolean remember) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_username, usr);
        type(a, R.id.et_pwd, pwd);
        ((CheckBox) a.findViewById(R.id.cb_remember)).setChecked(remember);
        click(a, R.id.btn_login);
        return a;
    }

    @Test
    public void logInSavesTokenAndOpensHome() throws Exception {
        LoginActivity a = logIn("bob", "windy-bob7", false);
        // A successful log-in finishes the screen; the intent it leaves names the cloud-side
        // HomeActivity in ui.home.
        waitUntil(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The stored owner token must equal the one the server holds for that user.
        assertEquals(user(cloud, "bob").get("token").getAsString(), ApiClient.getOwnerToken(a));
        assertFalse(ApiClient.isRememberLogin(a));
    }

    @Test
    public void rememberMeFillsTheFormOnNextStart() throws Exception {
        // Remember me saves the name and password, so a new LoginActivity starts with both filled
        // in and the box checked.
        LoginActivity a = logIn("alice", "sunny2024", true);
        waitUntil(a::isFinishing);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
        assertEquals("sunny2024", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember)).isChecked());
    }

    @Test
    public void wrongPasswordAndUnknownUserShowTheirMessages() throws Exception {
        // First a known user with a wrong password, then an unknown user; each failure has its own
        // message.
        LoginActivity a = logIn("alice", "sunny2025", false);
        waitUntil(() -> a.getString(R.string.login_error_pwd_verif_fail).equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity b = logIn("mallory", "sunny2024", false);
        waitUntil(() -> b.getString(R.string.login_error_not_found_usr).equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure finishes its screen, and no owner token is stored, so it reads as "".
        assertFalse(a.isFinishing() || b.isFinishing());
        assertEquals("", ApiClient.getOwnerToken(a));
    }

    @Test
    public void localButtonOpensTheLocalHalf() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.btn_local);
        assertEquals(WelcomeMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The local button hands over to WelcomeMainActivity and closes the login screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsTheApk() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer shows the server's update description.
        assertEquals("Version 1.0.1: faster charts and login fixes.", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting replaces the offer with the progress dialog, which is captured once it
        // appears.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil(() -> a.getString(R.string.soft_update_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv2)).getText().toString());
        String apk;
        synchronized (cloud) {
            apk = cloud.data().getAsJsonObject("appupdate").get("apkBase64").getAsString();
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "SmartClient/" + a.getString(R.string.app_name) + ".apk");
        assertArrayEquals(Base64.getDecoder().decode(apk), Files.readAllBytes(saved.toPath()));

        ShadowToast.reset();
        // A second check offers the update again after the first install failed.
        a.checkForUpdate(false);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> a.getString(R.string.soft_update_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        synchronized (cloud) {
            // With version 1.0.0 set on the server, no offer is shown within 1.5 s.
            cloud.data().getAsJsonObject("appupdate").addProperty("ver", "1.0.0");
        }
        Robolectric.buildActivity(LoginActivity.class).setup();
        idleFor(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
