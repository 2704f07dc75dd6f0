/*
 * Robolectric test that launches the app and prints its first screen. It starts a stub cloud
 * server from stubs/cloud-data and calls routeProxy, then starts the datalogger through
 * DeviceTestSupport. It resolves the app's launcher activity from its manifest and launches it,
 * lets the main looper run for a while, and then prints the text of every visible TextView. Both
 * servers are stopped in finally.
 */
package com.calmeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.powerstorage.DeviceTestSupport;
import com.calmeto.stub.cloud.CloudServer;
import com.calmeto.stub.device.Datalogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start command (README): starts the cloud server and datalogger stand-ins, makes Robolectric's WiFi host report
 * the datalogger, launches the manifest's launcher activity and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        CloudServer cloud = CloudServer.start(new File("stubs/cloud-data"));
        cloud.routeProxy();
        Datalogger device = DeviceTestSupport.startDevice();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher activity is found by resolving a MAIN/LAUNCHER intent limited to the
            // app's own package, so the test does not name the class.
            String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
            // setup() takes the activity through create, start, resume and making it visible.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
            // Twenty rounds of idling the main looper with 50 ms real sleeps, about one second in
            // total, give background work time to post its results before the screen is printed.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + name + " ==");
            print(activity.getWindow().getDecorView());
        } finally {
            // These run even when the launch fails, so the ports are not left in use for the next
            // run.
            device.stop();
            cloud.stop();
        }
    }

    /**
     * Walks the view tree depth first; a view that is not VISIBLE is skipped along with all of its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view with no id prints an empty id, giving a line such as "TextView : text".
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            // The hint is added only when the text is empty, so empty input fields still show what
            // they ask for.
            System.out.println(view.getClass().getSimpleName() + " " + id + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "(hint: " + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
