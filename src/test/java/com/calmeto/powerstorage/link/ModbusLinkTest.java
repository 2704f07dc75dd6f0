package com.calmeto.powerstorage.link;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmeto.powerstorage.DeviceTestSupport;
import com.calmeto.powerstorage.NicestHomeActivity;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.stub.device.Datalogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ModbusLinkTest {

    @After
    public void tearDown() {
        DeviceTestSupport.stopAll();
    }

    @Test
    public void homeBindsServiceWhichPollsTheDatalogger() throws Exception {
        Datalogger dev = DeviceTestSupport.startDevice();
        ModbusTCPService svc = DeviceTestSupport.bindService();
        Robolectric.buildActivity(NicestHomeActivity.class).setup();
        DeviceTestSupport.awaitModel(svc);
        Map<String, DataBlock> params = svc.getDevice().getConfig().getParams();
        DataBlock battery = params.get("param_decimal_staddr982_addrlen1");
        DeviceTestSupport.awaitValue(() -> battery.getValue() != null);
        assertEquals(1.5, battery.getValue(), 1e-9);
        assertEquals(-0.8, params.get("param_decimal_staddr983_addrlen1").getValue(), 1e-9);

        dev.setRegister(982, -42);
        DeviceTestSupport.awaitValue(() -> battery.getValue() == -4.2);
    }

    @Test
    public void modelWithoutAssetBroadcastsNoConfigFile() throws Exception {
        AtomicInteger received = new AtomicInteger();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.incrementAndGet();
            }
        }, new IntentFilter("com.calmeto.smartlink.ems.ACTION_NO_CONFIG_FILE"));
        DeviceTestSupport.startDevice().setModel("9999");
        DeviceTestSupport.bindService();
        Robolectric.buildActivity(NicestHomeActivity.class).setup();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        DeviceTestSupport.awaitValue(() -> received.get() > 0);
    }
}
