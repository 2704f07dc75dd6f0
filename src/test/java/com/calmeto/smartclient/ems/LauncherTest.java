/*
 * Finds the launcher activity the way the system does, from the app's MAIN/LAUNCHER intent, and
 * starts it. It then checks that the six login-form controls exist and that pressing log in with
 * an empty user name shows the username_not_empty toast.
 */
package com.calmeto.smartclient.ems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;


import com.calmeto.smartclient.ems.nicest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsLoginFormAndRejectsEmptyName() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // setPackage restricts resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull(launcher);
        // asSubclass makes the test fail with ClassCastException if the resolved class is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();

        for (int id : new int[]{R.id.et_username, R.id.et_pwd, R.id.cb_remember, R.id.btn_login, R.id.btn_registe, R.id.btn_local}) {
            assertNotNull(activity.findViewById(id));
        }
        ((EditText) activity.findViewById(R.id.et_username)).setText("");
        ((Button) activity.findViewById(R.id.btn_login)).performClick();
        // The toast is posted from the click handler, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.username_not_empty), ShadowToast.getTextOfLatestToast());
    }
}
