package com.calmeto.powerstorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;

import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.stub.device.Datalogger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test-side wiring of the datalogger stand-in, the real ModbusTCPService and Robolectric's WiFi host. */
public final class DeviceTestSupport {

    public static final String SSID = "WIFI-0912";
    public static final int PHONE_IP = 0x0100007F;  // 127.0.0.1
    public static final int DEVICE_IP = 0x0200007F; // 127.0.0.2, the stand-in

    /**
     * startDevice sets this and awaitModel reads it, so awaitModel needs startDevice to have run
     * first. stopAll clears both fields between tests.
     */
    private static Datalogger device;
    private static ServiceController<ModbusTCPService> service;

    private DeviceTestSupport() {
    }

    /** Starts the stand-in on its default data file and makes the WiFi host report it. */
    public static Datalogger startDevice() throws Exception {
        device = Datalogger.start();
        reportWifi();
        return device;
    }

    /** Connection info (SSID, phone IP 127.0.0.1), DHCP server = the stand-in, and two scan results. */
    public static void reportWifi() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
        // 2437 is the same frequency as the SSID's scan result below.
        shadowOf(info).setFrequency(2437);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = PHONE_IP;
        dhcp.serverAddress = DEVICE_IP;
        dhcp.gateway = DEVICE_IP;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Without this, startScan reports failure. A test that needs a refused rescan sets it back
        // to false.
        shadowOf(wifi).setStartScanSucceeds(true);
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult(SSID, 2437, -50), scanResult("HomeNet", 2412, -60)));
    }

    private static ScanResult scanResult(String ssid, int frequency, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The SSID string and the WifiSsid both carry the name, so code that reads either one sees
        // the same network.
        r.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes(StandardCharsets.UTF_8)));
        // The frequency modulo 256, in hex, keeps the two BSSIDs apart: 2437 gives ...:85 and 2412
        // gives ...:6c.
        r.BSSID = "02:00:00:00:00:" + Integer.toHexString(frequency % 256);
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.frequency = frequency;
        r.level = level;
        return r;
    }

    /** Creates the real service and hands its binder to every bindService(ModbusTCPService) of the app. */
    public static ModbusTCPService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ModbusTCPService.class).create();
        ModbusTCPService s = service.get();
        // Every bindService for this component gets this binder, so the app's screens talk to the
        // same instance the test gets back.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ModbusTCPService.class), s.onBind(null));
        return s;
    }

    /** Runs the clock past the 8 s model query and waits until the model's config is polling. */
    public static void awaitModel(ModbusTCPService s) {
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // device.getRequestCount is read only once the service has a device.
        awaitValue(() -> s.getDevice() != null && device.getRequestCount() > 0);
    }

    /**
     * Moves the Robolectric clock (which the app's SystemClock and System.currentTimeMillis both follow) in 50 ms steps
     * with 10 ms real sleeps until cond holds; gives up after 1000 steps (50 s of clock, at least 10 s real time).
     */
    public static void awaitValue(BooleanSupplier cond) {
        for (int i = 0; !cond.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("condition not reached");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the last step posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Open sockets of proto ("tcp", "udp") on local port whose state is state (hex as in /proc/net, "08" = CLOSE_WAIT). */
    public static long sockets(String proto, int port, String state) throws IOException {
        // This is the port as /proc/net prints it: 8899 becomes ":22C3".
        String localPort = String.format(":%04X", port);
        long n = 0;
        // IPv6 sockets are listed in a separate table, such as tcp6.
        for (String name : new String[] {proto, proto + "6"}) {
            Path table = Paths.get("/proc/net", name);
            // Where a table is absent it adds nothing, so the count can be 0.
            if (Files.exists(table)) {
                // Column 1 is local address:port and column 3 is the state. The header's
                // "local_address" never ends with the port suffix.
                n += Files.readAllLines(table).stream().map(line -> line.trim().split("\\s+"))
                        .filter(c -> c[1].endsWith(localPort) && c[3].equals(state)).count();
            }
        }
        return n;
    }

    /** Destroys the service (frees TCP 8899) and stops the stand-in. */
    public static void stopAll() {
        // The null checks let tearDown run after a setUp that failed before either was created.
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (device != null) {
            device.stop();
            device = null;
        }
    }
}
