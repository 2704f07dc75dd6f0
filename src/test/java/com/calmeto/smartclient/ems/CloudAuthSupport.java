package com.calmeto.smartclient.ems;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calmeto.stub.cloud.CloudServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Starts the cloud stand-in for one test and waits for the app's background requests. */
public final class CloudAuthSupport {
    private CloudAuthSupport() {
    }

    public static CloudServer startCloud() throws Exception {
        CloudServer s = CloudServer.start(new File("stubs/cloud-data"));
        s.routeProxy();
        return s;
    }

    public static void stopCloud(CloudServer s) {
        if (s != null) {
            s.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static JsonObject user(CloudServer s, String usr) {
        synchronized (s) {
            return s.findUser(usr);
        }
    }
}
