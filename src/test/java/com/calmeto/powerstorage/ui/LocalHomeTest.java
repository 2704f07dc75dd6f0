/*
 * Covers the local-mode path from login through the splash screen to home, then home's tabs, the
 * device-link tab's connect flow, live power flow, the energy chart and the dialog for an unknown
 * model. setUp starts the Datalogger device and binds ModbusTCPService for each test, and tearDown
 * stops them. startHome and the two text helpers are package-level statics that LinkScreensTest
 * imports, so changing them affects both classes.
 */
package com.calmeto.powerstorage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.powerstorage.DeviceTestSupport;
import com.calmeto.powerstorage.NicestHomeActivity;
import com.calmeto.powerstorage.WelcomeMainActivity;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.ui.activity.LinkDiagnosisActivity;
import com.calmeto.powerstorage.ui.activity.LinkHelpActivity;
import com.calmeto.powerstorage.ui.activity.LinkReconnectActivity;
import com.calmeto.powerstorage.ui.activity.LinkRouterSettingActivity;
import com.calmeto.powerstorage.view.EnergyBarChart;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.auth.LoginActivity;
import com.calmeto.stub.device.Datalogger;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/** Splash, home tabs, device-link tab, power flow, energy tab, no-config dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocalHomeTest {
    private Datalogger dev;
    private ModbusTCPService svc;

    @Before
    public void setUp() throws Exception {
        dev = DeviceTestSupport.startDevice();
        svc = DeviceTestSupport.bindService();
    }

    @After
    public void tearDown() {
        DeviceTestSupport.stopAll();
    }

    static NicestHomeActivity startHome() {
        // Idling afterwards runs whatever setup posted to the main looper.
        NicestHomeActivity home = Robolectric.buildActivity(NicestHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * The view found must be a TextView; a missing id or another view type makes this throw.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        // Searching from the decor view covers the whole window, not just the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void splashOpensHomeWhoseTabsSwitch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_local).performClick();
        WelcomeMainActivity welcome = Robolectric.buildActivity(WelcomeMainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // After 1 s of looper time nothing has started, and after 2 s home has started: the splash
        // delay is over 1 s and at most 2 s.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NicestHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        NicestHomeActivity home = Robolectric.buildActivity(NicestHomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // tabs and marks pair by index; mark m must be shown only while tab m is selected, e.g.
        // tab 1 shows ib_pv_icon and hides the other four.
        int[] tabs = {R.id.rb_device_link, R.id.rb_power_flow, R.id.rb_realtime_param, R.id.rb_sys_setting, R.id.rb_my_power_storage};
        int[] marks = {R.id.lv_wifi_list, R.id.ib_pv_icon, R.id.btn_battery, R.id.bc_pv_energy, R.id.lv_param_list};
        for (int t = tabs.length - 1; t >= 0; t--) {
            home.findViewById(tabs[t]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int m = 0; m < marks.length; m++) {
                assertEquals("tab " + t + " view " + m, m == t, home.findViewById(marks[m]).isShown());
            }
        }
    }

    @Test
    public void linkTabListsDataloggerConnectsAndOpensLinkScreens() {
        NicestHomeActivity home = startHome();
        ListView list = home.findViewById(R.id.lv_wifi_list);
        // One row, the device's SSID.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(DeviceTestSupport.SSID, text(row, R.id.tv_ssid));
        list.performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" dl-pass-1 ");
        // The password was typed with a space on each side; both the saved WifiConfiguration and
        // the prefs hold it trimmed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + DeviceTestSupport.SSID + "\"", config.SSID);
        assertEquals("\"dl-pass-1\"", config.preSharedKey);

        DeviceTestSupport.reportWifi(); // the WiFi host now reports the datalogger's network
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The CONNECTED WiFi broadcast is what makes home update its link status and save the SSID
        // and password.
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.connect_wifi_connected), text(home, R.id.tv_wifi_link_status));
        assertEquals(DeviceTestSupport.SSID, text(home, R.id.tv_ssid));
        SharedPreferences prefs = home.getSharedPreferences("link_ssid_info", Context.MODE_PRIVATE);
        assertEquals(DeviceTestSupport.SSID, prefs.getString("ssid", null));
        assertEquals("dl-pass-1", prefs.getString("password", null));

        // Entry buttons pair with screens by index, and each click must start its own screen.
        int[] entries = {R.id.btn_link_diagnosis, R.id.btn_link_reconnect, R.id.btn_router_setting, R.id.btn_link_help};
        Class<?>[] screens = {LinkDiagnosisActivity.class, LinkReconnectActivity.class, LinkRouterSettingActivity.class, LinkHelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void powerFlowFollowsRegisterChange() {
        NicestHomeActivity home = startHome();
        DeviceTestSupport.awaitModel(svc);
        home.findViewById(R.id.rb_power_flow).performClick();
        // Waiting on the battery value waits for the first poll to reach the view; the other
        // values come from the same update.
        DeviceTestSupport.awaitValue(() -> "1.5kW".equals(text(home, R.id.tv_battery_power)));
        assertEquals("3.2kW", text(home, R.id.tv_pv_power));
        assertEquals("-0.8kW", text(home, R.id.tv_grid_power));
        assertEquals("2.1kW", text(home, R.id.tv_load_power));
        assertEquals(R.drawable.bottom_left_bottom_top_frame_local, backgroundRes(home, R.id.iv_bottom_left));
        assertEquals(R.drawable.top_right_bottom_top_frame_local, backgroundRes(home, R.id.iv_top_right));

        // Raw register values scale by 0.1 kW: -20 gives "-2.0kW" for the battery and 19 gives
        // "1.9kW" for the grid.
        dev.setRegister(982, -20);
        dev.setRegister(983, 19);
        DeviceTestSupport.awaitValue(() -> "-2.0kW".equals(text(home, R.id.tv_battery_power))
                && "1.9kW".equals(text(home, R.id.tv_grid_power)));
        // The battery power turning negative swaps iv_bottom_left's frame drawable.
        assertEquals(R.drawable.bottom_left_top_bottom_frame_local, backgroundRes(home, R.id.iv_bottom_left));
    }

    private static int backgroundRes(NicestHomeActivity home, int id) {
        // Compares drawables by the resource id Robolectric recorded when each was loaded.
        return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void energyTabShowsRegistersAsBars() {
        NicestHomeActivity home = startHome();
        DeviceTestSupport.awaitModel(svc);
        // Waits until register 1035's two-word value has been polled, so the chart is built from
        // real data.
        DeviceTestSupport.awaitValue(() -> svc.getDevice().getConfig().getParams()
                .get("param_longdecimal_staddr1035_addrlen2").getValue() != null);
        home.findViewById(R.id.rb_sys_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EnergyBarChart chart = home.findViewById(R.id.bc_pv_energy);
        BarData data = (BarData) chart.getData();
        assertEquals(java.util.Arrays.asList("Today", "This month", "This year", "Total"), data.getXVals());
        BarDataSet set = data.getDataSets().get(0);
        assertEquals("PV energy (kWh)", set.getLabel());
        // Bars in x order: today 12.4, this month 310, total 15230; the year bar is not checked.
        assertEquals(12.4f, set.getYVals().get(0).getVal(), 0.001f);
        assertEquals(310f, set.getYVals().get(1).getVal(), 0.001f);
        assertEquals(15230f, set.getYVals().get(3).getVal(), 0.001f);
    }

    @Test
    public void unknownModelShowsNoConfigDialog() {
        // The model is set before home starts, so the service sees the unknown model from its
        // first read.
        dev.setModel("9999");
        NicestHomeActivity home = startHome();
        // Eight seconds of looper time let delayed model handling run before the wait for the
        // dialog.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        DeviceTestSupport.awaitValue(() -> home.getSupportFragmentManager().findFragmentByTag("noconfigfragment") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("noconfigfragment");
        assertEquals(home.getString(R.string.config_file_not_recognise), text(dialog.getDialog().getWindow().getDecorView(), R.id.tv_message));
        dialog.getDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm button dismisses the dialog, which removes the fragment.
        assertFalse(dialog.isAdded());
    }
}
