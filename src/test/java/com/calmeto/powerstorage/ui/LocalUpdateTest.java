/*
 * Runs NicestHomeActivity's update check against the cloud server that CloudAuthSupport starts
 * before each test and stops after it, with Wi-Fi reported and the Modbus service bound in setUp.
 * The first test accepts the offer, waits for the download to reach 100% and compares the saved
 * APK with the server's base64 data, then checks again with checkForUpdate(false) and accepts a
 * second time. The second test sets the server's version to 1.0.0 and expects neither a dialog nor
 * a toast.
 */
package com.calmeto.powerstorage.ui;

import static com.calmeto.powerstorage.ui.LocalHomeTest.startHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.calmeto.powerstorage.DeviceTestSupport;
import com.calmeto.powerstorage.NicestHomeActivity;
import com.calmeto.smartclient.ems.CloudAuthSupport;
import com.calmeto.smartclient.ems.nicest.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** The local home checks the update JSON of the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalUpdateTest extends CloudAuthSupport {
    @Before
    public void setUp() throws Exception {
        DeviceTestSupport.reportWifi();
        DeviceTestSupport.bindService();
    }

    @After
    public void tearDown() {
        DeviceTestSupport.stopAll();
    }

    /**
     * Reads under the server's lock, the same lock the tests hold when they change the update
     * data.
     */
    private JsonObject appUpdate() {
        synchronized (cloud) {
            return cloud.data().getAsJsonObject("appupdate");
        }
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedWithProgress() throws Exception {
        NicestHomeActivity home = startHome();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer dialog shows the server's desc text unchanged.
        assertEquals(appUpdate().get("desc").getAsString(), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer replaces it with a progress dialog titled soft_updating.
        assertEquals(home.getString(R.string.soft_updating), shadowOf(progress).getTitle().toString());
        // the stand-in's APK is not signed like the app, so it is not installed
        waitUntil(() -> home.getString(R.string.soft_update_fail).equals(ShadowToast.getTextOfLatestToast()));
        // tv2 shows the percentage; 100% means the whole file arrived even though installing it
        // failed.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv2)).getText().toString());
        // The APK is saved as SmartClient/<app name>.apk under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "SmartClient/" + home.getString(R.string.app_name) + ".apk");
        assertArrayEquals(Base64.getDecoder().decode(appUpdate().get("apkBase64").getAsString()), Files.readAllBytes(saved.toPath()));

        // Clearing toasts makes the next wait see a new failure toast rather than the one left
        // from the first download.
        ShadowToast.reset();
        home.checkForUpdate(false);
        // A dialog other than the old progress one is the new offer.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> home.getString(R.string.soft_update_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        synchronized (cloud) {
            appUpdate().addProperty("ver", "1.0.0");
        }
        startHome();
        idleFor(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
