/*
 * Drives the diagnosis, reconnect, router-setting and help screens under Robolectric against the
 * Datalogger device that DeviceTestSupport starts. Each test starts the device and binds
 * ModbusTCPService in setUp, and tearDown stops them. openFromLinkTab reaches a screen the way a
 * user does, through home and the link tab. pressUntilSent repeats a press while the collector
 * answers "not ready". Assertions then wait for toasts and dialogs and read back what the device
 * recorded: reboots, router SSID and password.
 */
package com.calmeto.powerstorage.ui;

import static com.calmeto.powerstorage.ui.LocalHomeTest.startHome;
import static com.calmeto.powerstorage.ui.LocalHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.powerstorage.DeviceTestSupport;
import com.calmeto.powerstorage.NicestHomeActivity;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.ui.activity.LinkDiagnosisActivity;
import com.calmeto.powerstorage.ui.activity.LinkHelpActivity;
import com.calmeto.powerstorage.ui.activity.LinkReconnectActivity;
import com.calmeto.powerstorage.ui.activity.LinkRouterSettingActivity;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.stub.device.Datalogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The link screens opened from the device-link tab, against the datalogger stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {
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

    /** Home connected to the stand-in, then the link tab's entry to the screen. */
    private <T extends Activity> T openFromLinkTab(int entry, Class<T> screen) {
        // startHome has already idled the main looper, so home's setup work has run.
        NicestHomeActivity home = startHome();
        // The click waits for the model, so the screen opens against a device the service already
        // knows.
        DeviceTestSupport.awaitModel(svc);
        home.findViewById(entry).performClick();
        // The activity is built from the very intent home started, so any extras it carries reach
        // the screen.
        T activity = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs work that the new screen posted while being set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void awaitToast(Activity activity, int resId) {
        // The expected text is resolved once; awaitValue then rereads the latest toast until it
        // matches.
        String expected = activity.getString(resId);
        DeviceTestSupport.awaitValue(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The collector takes a command only between poll frames; like a user, press again after "not ready". */
    private static void pressUntilSent(Activity activity, int id) {
        String notSent = activity.getString(R.string.collector_result_tip_error_status);
        // At most 100 presses, each followed by 100 ms of looper time and 20 ms of real sleep:
        // about 10 s of UI time and 2 s of wall time before giving up.
        for (int i = 0; i < 100; i++) {
            // Clearing toasts first stops a toast from an earlier press being read as this press's
            // result; a press that shows no toast at all counts as sent.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            if (!notSent.equals(ShadowToast.getTextOfLatestToast())) {
                return;
            }
            // Advancing the looper runs delayed UI tasks, and the short real sleep gives the poll
            // thread time to finish its current frame.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of letting the loop carry on.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("command never sent");
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void diagnosisShowsLinkStatesAndRestartsDatalogger() {
        LinkDiagnosisActivity diag = openFromLinkTab(R.id.btn_link_diagnosis, LinkDiagnosisActivity.class);
        pressUntilSent(diag, R.id.btn_rediagnose);
        awaitToast(diag, R.string.collector_result_tip_success_diagnose);
        // The inverter-to-collector link reads as up: disconnected icon hidden, progress 10,
        // advice gone.
        assertEquals(View.INVISIBLE, visibility(diag, R.id.iv_inverter_collector_status_disconnected));
        assertEquals(10, ((ProgressBar) diag.findViewById(R.id.pb_inverter_collector_status)).getProgress());
        assertEquals(View.GONE, visibility(diag, R.id.ll_inverter_collector_connect_advise));
        // The collector-to-router link reads as down: icon shown, progress 5, advice shown.
        assertEquals(View.VISIBLE, visibility(diag, R.id.iv_collector_router_status_disconnected));
        assertEquals(5, ((ProgressBar) diag.findViewById(R.id.pb_collector_router_status)).getProgress());
        assertEquals(View.VISIBLE, visibility(diag, R.id.ll_router_server_connect_advise));

        pressUntilSent(diag, R.id.btn_restart);
        awaitToast(diag, R.string.collector_result_tip_success_reboot);
        // Exactly one reboot reached the device, because pressUntilSent repeats only the presses
        // refused as not ready.
        assertEquals(1, dev.getRebootCount());
    }

    @Test
    public void diagnosisWithSilentDataloggerShowsTimeout() {
        LinkDiagnosisActivity diag = openFromLinkTab(R.id.btn_link_diagnosis, LinkDiagnosisActivity.class);
        // Silence starts after the screen opened, so model detection has already finished.
        dev.setSilent(true);
        pressUntilSent(diag, R.id.btn_rediagnose);
        awaitToast(diag, R.string.collector_result_tip_timeout);
        assertEquals(View.VISIBLE, visibility(diag, R.id.iv_inverter_collector_status_disconnected));
    }

    @Test
    public void diagnosisWorksAgainAfterDataloggerReconnectsMidRequest() throws Exception {
        LinkDiagnosisActivity diag = openFromLinkTab(R.id.btn_link_diagnosis, LinkDiagnosisActivity.class);
        dev.setSilent(true);
        pressUntilSent(diag, R.id.btn_rediagnose);
        // Real time is needed here, because the frame is sent from the poll thread rather than the
        // main looper.
        Thread.sleep(200); // the poll thread sends the frame; its reply never comes
        // Baseline count of sockets on port 8899 that the helper reports in state "08".
        long halfClosed = DeviceTestSupport.sockets("tcp", 8899, "08");
        byte[] announce = "set>server=127.0.0.1:8899;".getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket udp = new DatagramSocket()) { // makes the datalogger open a new connection
            udp.send(new DatagramPacket(announce, announce.length, InetAddress.getByName(Datalogger.ADDRESS), Datalogger.UDP_PORT));
        }
        String failed = diag.getString(R.string.collector_result_tip_error_status);
        // Up to 300 passes of 10 ms, about 3 s, idling the main looper each time so the toast can
        // be posted.
        for (int i = 0; i < 300 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The request in flight on the replaced connection ends with the error-status toast, not
        // the timeout toast.
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceTestSupport.sockets("tcp", 8899, "08") <= halfClosed); // the replaced connection is closed
        // With the device answering again, a new diagnosis must succeed over the new connection.
        dev.setSilent(false);
        pressUntilSent(diag, R.id.btn_rediagnose);
        awaitToast(diag, R.string.collector_result_tip_success_diagnose);
    }

    private static ScanResult ap(String ssid, int frequency) {
        // A WPA2-PSK access point with a fixed signal of -55, enough for the screens' list rows.
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.frequency = frequency;
        r.level = -55;
        return r;
    }

    private static void phoneOn(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Sets the shadow WifiManager's connection info, so the phone reports the given SSID as
        // its current network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void reconnectConnectsOnlyTheSavedDataloggerOrGoesToDiagnosis() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> aps = new ArrayList<>();
        aps.add(ap("WIFI-0912", 2437));
        aps.add(ap("WIFI-0913", 2462));
        aps.add(ap("HomeNet", 2412));
        shadowOf(wifi).setScanResults(aps);
        phoneOn("HomeNet");
        // Only the SSID is saved here; the reconnect screen compares list choices against it.
        RuntimeEnvironment.getApplication().getSharedPreferences("link_ssid_info", Context.MODE_PRIVATE)
                .edit().putString("ssid", "WIFI-0913").commit();

        LinkReconnectActivity reconnect = Robolectric.buildActivity(LinkReconnectActivity.class).setup().get();
        assertEquals("HomeNet", text(reconnect, R.id.tv_ssid));
        ListView list = reconnect.findViewById(R.id.lv_wifi_list);
        // Only the two WIFI- networks are listed; HomeNet, the current network, is left out.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Row 0 is WIFI-0912, not the saved network, so it is refused with a toast.
        assertEquals(reconnect.getString(R.string.reconnect_wrong_ssid), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 is the saved WIFI-0913, which opens a password dialog already filled with
        // "12345678".
        assertEquals("12345678", ((EditText) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming adds a network whose SSID and key are stored in double quotes, the form
        // WifiConfiguration uses.
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"WIFI-0913\"", config.SSID);
        assertEquals("\"12345678\"", config.preSharedKey);

        // Once the phone is already on the saved network, the screen starts diagnosis and finishes
        // itself during setup.
        phoneOn("WIFI-0913");
        LinkReconnectActivity again = Robolectric.buildActivity(LinkReconnectActivity.class).setup().get();
        assertEquals(LinkDiagnosisActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // Returns null while no fragment with that tag is added, which the wait for "routerTip"
        // relies on.
        return (DialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void routerSettingStoresSsidAndPasswordThenCountsDown() {
        LinkRouterSettingActivity router = openFromLinkTab(R.id.btn_router_setting, LinkRouterSettingActivity.class);
        router.findViewById(R.id.tv_action).performClick();
        // With the SSID field empty, the action stops at the SSID-length toast.
        assertEquals(router.getString(R.string.network_ssid_set_tip_length_short_illegal), ShadowToast.getTextOfLatestToast());

        router.findViewById(R.id.iv_ssid_selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = dialog(router, "dialog");
        ListView routers = list.getDialog().findViewById(R.id.lv_wifi);
        assertEquals(1, routers.getAdapter().getCount());
        WifiManager wifi = (WifiManager) router.getSystemService(Context.WIFI_SERVICE);
        // Later scans fail, so refresh must keep the list it already has.
        shadowOf(wifi).setStartScanSucceeds(false); // the system refuses a rescan soon after the last one
        list.getDialog().findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, routers.getAdapter().getCount());
        routers.performItemClick(routers.getAdapter().getView(0, null, routers), 0, 0);
        list.getDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the single router and confirming copies its SSID into et_ssid.
        assertEquals("HomeNet", text(router, R.id.et_ssid));

        ((EditText) router.findViewById(R.id.et_password)).setText("short");
        router.findViewById(R.id.tv_action).performClick();
        // "short" has five characters and is refused with the password-length toast.
        assertEquals(router.getString(R.string.network_password_set_tip_length_short_illegal), ShadowToast.getTextOfLatestToast());
        ((EditText) router.findViewById(R.id.et_password)).setText("home-pass-9");
        pressUntilSent(router, R.id.tv_action);
        // The saving progress stays visible while the command is under way.
        assertEquals(View.VISIBLE, visibility(router, R.id.ll_saving_progress));
        DeviceTestSupport.awaitValue(() -> dialog(router, "routerTip") != null);
        assertEquals("HomeNet", dev.getRouterSsid());
        assertEquals("home-pass-9", dev.getRouterPassword());
        // The device stored both values and was rebooted once.
        assertEquals(1, dev.getRebootCount());
        View tip = dialog(router, "routerTip").getDialog().getWindow().getDecorView();
        assertEquals(router.getString(R.string.router_setting_success), text(tip, R.id.tv_result_tip));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // After 10 s of looper time the countdown shows a value above 25 and at most 30.
        int left = Integer.parseInt(text(tip, R.id.tv_count_down));
        assertTrue("countdown " + left, left > 25 && left <= 30);
        // Another 31 s brings the total to 41 s, past the end of the countdown, and the screen
        // then finishes.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(router.isFinishing());
    }

    @Test
    public void routerSettingWithSilentDataloggerTimesOut() {
        LinkRouterSettingActivity router = openFromLinkTab(R.id.btn_router_setting, LinkRouterSettingActivity.class);
        ((EditText) router.findViewById(R.id.et_ssid)).setText("HomeNet");
        ((EditText) router.findViewById(R.id.et_password)).setText("home-pass-9");
        dev.setSilent(true);
        pressUntilSent(router, R.id.tv_action);
        // The action button stays disabled while the request waits for a reply.
        assertTrue(!router.findViewById(R.id.tv_action).isEnabled());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The failure dialog's tag is the activity's class name.
        View message = dialog(router, LinkRouterSettingActivity.class.getName()).getDialog().getWindow().getDecorView();
        assertEquals(router.getString(R.string.collector_result_tip_timeout), text(message, R.id.tv_message));
        // On timeout the progress is hidden, the button is enabled again and the device keeps no
        // SSID.
        assertEquals(View.GONE, visibility(router, R.id.ll_saving_progress));
        assertTrue(router.findViewById(R.id.tv_action).isEnabled());
        assertEquals(null, dev.getRouterSsid());
    }

    @Test
    public void helpLinkOpensWifiSettingsAndBackCloses() {
        LinkHelpActivity help = Robolectric.buildActivity(LinkHelpActivity.class).setup().get();
        TextView tip = help.findViewById(R.id.tv_tip_3);
        Spanned text = (Spanned) tip.getText();
        assertTrue(text.toString().contains(" open WiFi settings and connect"));
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The clickable span covers exactly the help_page_tip_3_2 string inside the tip.
        assertEquals(help.getString(R.string.help_page_tip_3_2),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Clicking the span directly starts the system WiFi settings screen.
        spans[0].onClick(tip);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
        help.findViewById(R.id.iv_back).performClick();
        assertTrue(help.isFinishing());
    }
}
