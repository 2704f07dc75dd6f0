package com.calmeto.smartclient.ems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.auth.LoginActivity;
import com.calmeto.stub.cloud.CloudServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Starts the cloud stand-in for each test of a subclass and waits for the app's background requests. */
public abstract class CloudAuthSupport {
    /**
     * A fresh server for every test. A test may stop it itself and set this to null, which
     * stopCloud accepts.
     */
    protected CloudServer cloud;

    @Before
    public void startCloudStandIn() throws Exception {
        cloud = startCloud();
    }

    @After
    public void stopCloudStandIn() {
        stopCloud(cloud);
    }

    public static CloudServer startCloud() throws Exception {
        // The path is relative to the working directory of the test run.
        CloudServer s = CloudServer.start(new File("stubs/cloud-data"));
        s.routeProxy();
        return s;
    }

    public static void stopCloud(CloudServer s) {
        if (s != null) {
            s.stop();
        }
        // The http.proxy* system properties are cleared even when there is no server, so a later
        // test in the same JVM does not inherit them.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep make the 10 s limit. Time spent idling comes on top, so
        // the real wait can be longer.
        for (int i = 0; i < 1000; i++) {
            // Idles first so callbacks posted by background replies run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 10 s");
    }

    /** Lets background replies arrive for a while when nothing on screen is expected to change. */
    public static void idleFor(long ms) throws InterruptedException {
        // Unlike waitUntil this never fails. It only spends ms milliseconds of wall time idling.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Idling after the click runs what the click posted, so toasts and dialogs from local
        // checks can be asserted right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the user's name and password on a new launcher screen and presses "Log in". */
    public static LoginActivity pressLogIn(String usr, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, usr);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    /** Saves the user's credentials the way the log-in does. */
    public static void saveLogin(CloudServer s, String usr) {
        // An unknown user makes this throw, because findUser then gives null.
        JsonObject user = user(s, usr);
        ApiClient.saveCredentials(RuntimeEnvironment.getApplication(), user.get("token").getAsString(),
                user.get("role").getAsString(), "", user.get("secret").getAsString());
    }

    /** Starts the activity that {@code from} asked for, which must be {@code cls}. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with a NullPointerException if nothing was started. Reading the intent consumes
        // it, so a second call sees the next one.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    public static JsonObject user(CloudServer s, String usr) {
        // The tests touch the server's data only while holding its monitor. The detail test in
        // HomeTabTest uses the same lock to hold a reply back.
        synchronized (s) {
            return s.findUser(usr);
        }
    }
}
