package com.calmeto.smartclient.ems;

import static com.calmeto.smartclient.ems.CloudAuthSupport.click;
import static com.calmeto.smartclient.ems.CloudAuthSupport.startCloud;
import static com.calmeto.smartclient.ems.CloudAuthSupport.stopCloud;
import static com.calmeto.smartclient.ems.CloudAuthSupport.waitUntil;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.stub.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = startCloud();
    }

    @After
    public void tearDown() {
        stopCloud(cloud);
    }

    @Test
    public void clickingTheTextLogsInOverTheWsHost() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(a, R.id.tv);
        waitUntil(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("2isMainThread:true")));
    }
}
