/*
 * Starts the cloud server through CloudAuthSupport, taps the tv view on MainActivity and waits up
 * to 10 s for a log line under its tag that starts with 2isMainThread:true.
 */
package com.calmeto.smartclient.ems;

import com.calmeto.smartclient.ems.nicest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CloudAuthSupport {
    @Test
    public void clickingTheTextLogsInOverTheWsHost() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(a, R.id.tv);
        waitUntil(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("2isMainThread:true")));
    }
}
