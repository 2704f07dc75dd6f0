/*
 * Drives the local parameter screens through Robolectric against a Datalogger device that serves
 * registers from a text table written into a temporary folder. Each test calls startDevice to
 * write the table, start the device, report Wi-Fi and bind the Modbus TCP service, then
 * startConnected to open a home screen and wait for the first polls; tearDown stops the service
 * and the device. The helpers next, click, openSetting, shownList and typeValue move through
 * screens and dialogs. rows flattens a list into "name=value;" text, which the assertions match
 * against register values scaled for display, for example register 50 = 498 shown as 49.8V.
 */
package com.calmeto.powerstorage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.powerstorage.DeviceTestSupport;
import com.calmeto.powerstorage.HomeActivity;
import com.calmeto.powerstorage.MainActivity;
import com.calmeto.powerstorage.NicestHomeActivity;
import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.config.EnumParam;
import com.calmeto.powerstorage.config.ModbusBlock;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.ui.activity.ReadWriteParamListActivity;
import com.calmeto.powerstorage.ui.activity.ReadonlyParamListActivity;
import com.calmeto.powerstorage.ui.activity.ReadonlyParamPagerListActivity;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.stub.device.Datalogger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Local parameter screens against the datalogger stand-in, with this test's own register table. */
@RunWith(RobolectricTestRunner.class)
public class LocalParamsTest {
    /** 0912.xml layout: battery 49.8 V / -12.0 A / 64 % / 30.5 C, loads 228.8 V and 227.5 V, export limit 4.20 kW. */
    private static final String REGS = "0-99 0\n1 1\n35 2288\n36 15\n50 498\n51 -120\n52 64\n53 305\n80 2275\n81 7\n"
            + "980-999 0\n1000-1039 0\n3050-3073 0\n1100-1119 0\n1110 0\n1112 250\n1113 15\n"
            + "1200-1219 0\n1200 420\n1201 2600\n1215 0\n";

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the regs.txt
     * from newFile never carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by startDevice; stays null in a test that fails before that call, which is why tearDown
     * checks it.
     */
    private Datalogger dev;
    /**
     * The bound service; tests reach the connected ModbusCommunicator and its loaded config
     * through svc.getDevice().
     */
    private ModbusTCPService svc;

    /**
     * Must run before startConnected: the table has to be on disk before Datalogger.start reads
     * it, and the service is bound only after Wi-Fi is reported. newFile throws if the file
     * already exists, so a test can start only one device this way.
     */
    private void startDevice(String regs) throws Exception {
        File f = tmp.newFile("regs.txt");
        // US-ASCII is enough because the table holds only digits, spaces, dashes and newlines;
        // each line is a register or a dash range followed by a value.
        Files.write(f.toPath(), regs.getBytes(StandardCharsets.US_ASCII));
        dev = Datalogger.start(f);
        DeviceTestSupport.reportWifi();
        svc = DeviceTestSupport.bindService();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so neither the service nor the device
        // outlives its test.
        DeviceTestSupport.stopAll();
        if (dev != null) {
            dev.stop();
        }
    }

    /** Starts the screen, runs the clock past the model query and waits until the model's config polls. */
    private <T extends Activity> T startConnected(Class<T> cls) {
        // setup() runs create, start and resume; idling the main looper over 8 s of Robolectric
        // clock lets delayed posts such as the model query fire.
        T act = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // Both conditions are needed: a connected device alone does not show that polling has
        // begun, so at least one request must also have reached the Datalogger before the test
        // acts.
        DeviceTestSupport.awaitValue(() -> svc.getDevice() != null && dev.getRequestCount() > 0);
        return act;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next screen started; it returns null when none was, and the getComponent call then fails
        // the test.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        // Building from the captured intent keeps its extras, which is how the same activity class
        // shows different functions, such as Battery here and grid settings in openSetting.
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    /** "name=value" of every row, for both row layouts. */
    private static String rows(Activity act) {
        // Each row comes from getView with no recycled view, so it is inflated from the adapter's
        // current data and does not depend on the ListView having been laid out.
        ListView lv = act.findViewById(R.id.lv_param_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView name = v.findViewById(R.id.device_info_list_item_key);
            TextView value = v.findViewById(R.id.device_info_list_item_value);
            // Read-only rows carry the device_info key/value ids; read-write rows lack them and
            // use the param_list_item ids instead.
            if (name == null) {
                name = v.findViewById(R.id.param_list_item_textview_paramname);
                value = v.findViewById(R.id.param_list_item_textview_paramvalue);
            }
            // Every row ends with ';', so an empty list yields "" and a test can match a prefix
            // such as "Export power limit=4.20kW;".
            sb.append(name.getText()).append('=').append(value.getText()).append(';');
        }
        return sb.toString();
    }

    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        // Idling runs what the click posted, such as starting an activity or showing a toast,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings tab of the home screen, unlocked with the code's password; opens one function. */
    private static ReadWriteParamListActivity openSetting(NicestHomeActivity home, int position) {
        // Switches to the read-write tab; the password has to be in the field before btn_unlock is
        // pressed, and the one set here is the one NicestHomeActivity accepts.
        click(home, R.id.rb_my_power_storage);
        ((EditText) home.findViewById(R.id.et_unlock)).setText("dealer");
        click(home, R.id.btn_unlock);
        // The home screen has an lv_param_list on more than one tab, so the visible one is looked
        // up; position picks the function, 1 for system and 2 for grid settings in these tests.
        shownList(home.getWindow().getDecorView()).performItemClick(null, position, position);
        return next(home, ReadWriteParamListActivity.class);
    }

    /** The list of the visible page. */
    private static ListView shownList(View v) {
        // Depth-first search where a match must also be visible, so lists on hidden tabs are
        // passed over; null when no visible list exists.
        if (v.getId() == R.id.lv_param_list && v.isShown()) {
            return (ListView) v;
        }
        // The instanceof check ends the loop at once for a plain View, which has no children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = shownList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row and confirms the typed text in its input dialog. */
    private static Dialog typeValue(Activity act, int row, String text) {
        ((ListView) act.findViewById(R.id.lv_param_list)).performItemClick(null, row, row);
        // The row tap opens the input dialog, so the latest dialog is that one; it is returned so
        // callers can check whether it stayed open.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fragment_dialog_input_edittext_paramvalue)).setText(text);
        // The looper is not idled here; callers either wait for the result or idle the looper
        // themselves.
        d.findViewById(R.id.fragment_dialog_input_button_ok).performClick();
        return d;
    }

    /**
     * Register 50 = 498 shows as 49.8V and, after the device value changes to 503, as 50.3V
     * without any tap, so the list refreshes by polling.
     */
    @Test
    public void realtimeListsShowRegistersAndRefresh() throws Exception {
        startDevice(REGS);
        NicestHomeActivity home = startConnected(NicestHomeActivity.class);
        click(home, R.id.rb_realtime_param);
        click(home, R.id.btn_battery);
        ReadonlyParamListActivity battery = next(home, ReadonlyParamListActivity.class);
        // Values arrive from background reads, so the test waits for the first one before checking
        // the title.
        DeviceTestSupport.awaitValue(() -> rows(battery).contains("Battery voltage=49.8V;"));
        assertEquals("Battery", ((TextView) battery.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(rows(battery), rows(battery).contains("Battery current=-12.0A;Battery charge=64%;"));
        dev.setRegister(50, 503);
        DeviceTestSupport.awaitValue(() -> rows(battery).contains("Battery voltage=50.3V;"));

        click(home, R.id.btn_load);
        ReadonlyParamPagerListActivity load = next(home, ReadonlyParamPagerListActivity.class);
        DeviceTestSupport.awaitValue(() -> rows(load).contains("Bypass load voltage=228.8V;"));
        // The load pager opens on the bypass page; the right-hand title names the other page it
        // switches to.
        assertEquals("Backup load", ((TextView) load.findViewById(R.id.tv_title_right)).getText().toString());
        assertFalse(rows(load).contains("Backup"));
        click(load, R.id.tv_title_right);
        // Exact match: register 80 = 2275 gives 227.5V, register 81 = 7 gives 0.7kW, and the
        // backup page holds only these two rows.
        assertEquals("Backup load voltage=227.5V;Backup load power=0.7kW;", rows(load));
    }

    @Test
    public void realtimeListsWaitForConfig() throws Exception {
        startDevice(REGS);
        NicestHomeActivity home = startConnected(NicestHomeActivity.class);
        // The private config field is read by reflection so the same loaded object can be put back
        // after simulating a connection whose config has not loaded yet.
        Field config = ModbusCommunicator.class.getDeclaredField("config");
        config.setAccessible(true);
        Object loaded = config.get(svc.getDevice());
        config.set(svc.getDevice(), null);   // connected, config not loaded yet
        click(home, R.id.rb_realtime_param);
        click(home, R.id.btn_battery);
        ReadonlyParamListActivity battery = next(home, ReadonlyParamListActivity.class);
        click(home, R.id.btn_load);
        ReadonlyParamPagerListActivity load = next(home, ReadonlyParamPagerListActivity.class);
        // Three seconds of clock give the screens several chances to poll; with no config both
        // lists must have no rows, so the two joined strings are "".
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", rows(battery) + rows(load));
        // The screens are not reopened, so filling in afterwards shows they keep retrying until a
        // config exists.
        config.set(svc.getDevice(), loaded);
        DeviceTestSupport.awaitValue(() -> rows(battery).contains("Battery voltage=49.8V;"));
        DeviceTestSupport.awaitValue(() -> rows(load).contains("Bypass load voltage=228.8V;"));
    }

    /**
     * Writes a scaled number and an enum choice, checking both the shown text and the raw register
     * value.
     */
    @Test
    public void settingsWriteNumberAndChoice() throws Exception {
        startDevice(REGS);
        NicestHomeActivity home = startConnected(NicestHomeActivity.class);
        // Grid settings: block written with fc 6
        ReadWriteParamListActivity grid = openSetting(home, 2);
        // Register 1200 = 420 shows as 4.20kW, two decimals.
        DeviceTestSupport.awaitValue(() -> rows(grid).startsWith("Export power limit=4.20kW;"));
        // 7.5 kW at two decimals is stored as 750, as asserted for register 1200 below; the row
        // then reads back as 7.50kW.
        typeValue(grid, 0, "7.5");
        DeviceTestSupport.awaitValue(() -> rows(grid).startsWith("Export power limit=7.50kW;"));
        assertEquals(750, dev.getRegister(1200));
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        grid.finish();

        // System settings: enum work mode, block written with fc 16
        ReadWriteParamListActivity sys = openSetting(home, 1);
        // Register 1110 = 0 shows as Self use, the only row of this function.
        DeviceTestSupport.awaitValue(() -> rows(sys).equals("Work mode=Self use;"));
        ((EnumParam) svc.getDevice().getConfig().getParams().get("param_decimalmap_staddr1110_addrlen1"))
                .getValueMap().put(3, "mode_generator");   // a mode without a string resource
        ((ListView) sys.findViewById(R.id.lv_param_list)).performItemClick(null, 0, 0);
        // Key 3 was added to the live value map before the tap, so the select dialog lists a
        // fourth option; with no string resource named mode_generator it shows the raw key.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_dialog_select_listview);
        assertEquals("mode_generator", ((TextView) options.getAdapter().getView(3, null, options)
                .findViewById(R.id.param_value_list_item_textview)).getText().toString());
        // Option index 2 is Backup; choosing it writes 2 to register 1110 and the row reads back
        // Backup.
        options.performItemClick(null, 2, 2);
        DeviceTestSupport.awaitValue(() -> rows(sys).equals("Work mode=Backup;"));
        assertEquals(2, dev.getRegister(1110));
    }

    /**
     * Neither a refused password nor an out-of-range value leads to a write.
     */
    @Test
    public void wrongPasswordAndRejectedInputSendNothing() throws Exception {
        startDevice(REGS);
        NicestHomeActivity home = startConnected(NicestHomeActivity.class);
        click(home, R.id.rb_my_power_storage);
        ((EditText) home.findViewById(R.id.et_unlock)).setText("admin12345");
        click(home, R.id.btn_unlock);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The unlock container is still shown after the refusal, so the settings list stays
        // locked.
        assertTrue(home.findViewById(R.id.ll_unlock_container).isShown());

        ReadWriteParamListActivity grid = openSetting(home, 2);
        DeviceTestSupport.awaitValue(() -> rows(grid).startsWith("Export power limit=4.20kW;"));
        Dialog d = typeValue(grid, 0, "12");   // rule: 0 to 10 kW
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        // The input dialog stays open on invalid input, and the connecting overlay never appears
        // because no write starts.
        assertTrue(d.isShowing());
        assertEquals(View.GONE, grid.findViewById(R.id.ll_connecting).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After three more seconds register 1200 still holds 420, so nothing was sent.
        assertEquals(420, dev.getRegister(1200));
    }

    @Test
    public void deviceExceptionReplyShowsFailure() throws Exception {
        // Drops the 1201 line and splits the 1200-1219 range into 1200 and 1202-1219, leaving a
        // gap at 1201 inside the block the grid screen reads.
        startDevice(REGS.replace("1201 2600\n", "").replace("1200-1219 0\n", "1200 420\n1202-1219 0\n"));
        NicestHomeActivity home = startConnected(NicestHomeActivity.class);
        ReadWriteParamListActivity grid = openSetting(home, 2);
        // the block read is refused (register 1201 missing): both rows stay N/A
        DeviceTestSupport.awaitValue(() -> rows(grid).equals("Export power limit=N/A;Grid voltage high limit=N/A;"));
        // Row 1 is the grid voltage high limit at register 1201; the device rejects the write and
        // the screen shows the failure toast.
        typeValue(grid, 1, "250");
        DeviceTestSupport.awaitValue(() -> "Setting failed".equals(ShadowToast.getTextOfLatestToast()));
        // The refused write left register 1201 reading -1.
        assertEquals(-1, dev.getRegister(1201));
    }

    /**
     * A param id removed from every block of the loaded config is never read, so its row stays N/A
     * while its neighbour fills in.
     */
    @Test
    public void paramWithoutBlockShowsNotAvailable() throws Exception {
        startDevice(REGS);
        NicestHomeActivity home = startConnected(NicestHomeActivity.class);
        // The shared config object is changed in place before the screen opens, so the screen
        // builds its reads without that id.
        for (ModbusBlock block : svc.getDevice().getConfig().getBlocks()) {
            block.getParamIds().remove("param_decimal_staddr1201_addrlen1");
        }
        ReadWriteParamListActivity grid = openSetting(home, 2);
        DeviceTestSupport.awaitValue(() -> rows(grid).startsWith("Export power limit=4.20kW;"));
        // Three more seconds of clock show that N/A is final and not just a read still pending.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Export power limit=4.20kW;Grid voltage high limit=N/A;", rows(grid));
    }

    /**
     * MainActivity here is the powerstorage register-test screen; each request is confirmed
     * through the log line that carries the sent frame and the device's exception answer.
     */
    @Test
    public void registerTestScreenReadsTypedOrFallbackAddress() throws Exception {
        startDevice(REGS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // blank fields: address 30001 (0x7531), length 1; not in the table, the device answers with an exception
        click(main, R.id.btn_send);
        // In the logged frame, 4 is the Modbus read-input-registers function code, 75 31 the
        // address 0x7531 and 0 1 the length, with bytes printed in hex without leading zeros.
        DeviceTestSupport.awaitValue(() -> logged("send msg: 1 4 75 31 0 1"));
        ((EditText) main.findViewById(R.id.et_addr)).setText("4000");
        ((EditText) main.findViewById(R.id.et_len)).setText("3");
        click(main, R.id.btn_send);
        // 4000 = 0x0FA0, printed as f a0, with length 3; registers 4000 to 4002 are not in the
        // table either, so the answer is again an exception.
        DeviceTestSupport.awaitValue(() -> logged("send msg: 1 4 f a0 0 3"));
        // The address field is emptied after a send, which is why the next send falls back to the
        // last address.
        assertEquals("", ((EditText) main.findViewById(R.id.et_addr)).getText().toString());
        ((EditText) main.findViewById(R.id.et_len)).setText("");
        click(main, R.id.btn_send);   // falls back to the last address and length 1
        DeviceTestSupport.awaitValue(() -> logged("send msg: 1 4 f a0 0 1"));
        ((EditText) main.findViewById(R.id.et_len)).setText("99999999999");
        click(main, R.id.btn_send);   // not an int: refused, nothing sent
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so the length field is rejected
        // with this toast.
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        // The MainActivity tag must have logged "complete" during the sends above.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("complete")));
        click(main, R.id.btn_home);
        assertEquals(NicestHomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean logged(String text) {
        // Matches only lines that start with ErrorCode = 2 and contain the frame text; Modbus
        // exception code 2 is illegal data address, the answer for registers outside the table.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.startsWith("ErrorCode = 2,") && l.msg.contains(text));
    }

    /**
     * HomeActivity builds its function lists from the loaded config, and of the two passwords it
     * accepts the other one.
     */
    @Test
    public void olderHomeListsConfigFunctions() throws Exception {
        startDevice(REGS);
        HomeActivity home = startConnected(HomeActivity.class);
        click(home, R.id.rb_realtime_param);
        // Two seconds of clock let the tab's list fill from the config before it is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the read-only page: the config's read-only functions, reserved ones hidden
        ListView readOnly = shownList(home.getWindow().getDecorView());
        assertEquals("Power flow", text(readOnly, 0));
        assertEquals("Battery", text(readOnly, 1));
        readOnly.performItemClick(null, 1, 1);
        ReadonlyParamListActivity battery = next(home, ReadonlyParamListActivity.class);
        DeviceTestSupport.awaitValue(() -> rows(battery).contains("Battery voltage=49.8V;"));

        click(home, R.id.rb_my_power_storage);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ListView readWrite = shownList(home.getWindow().getDecorView());
        assertEquals("System time", text(readWrite, 0));
        // The unlock views are looked up inside the page that holds the visible list, so they
        // belong to the shown tab.
        View page = (View) readWrite.getParent();
        View unlock = page.findViewById(R.id.ll_unlock_container);
        EditText pw = page.findViewById(R.id.et_unlock);
        pw.setText("dealer");
        page.findViewById(R.id.btn_unlock).performClick();
        // The password NicestHomeActivity accepts is refused on this screen.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        pw.setText("admin12345");
        page.findViewById(R.id.btn_unlock).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(unlock.isShown());
        // Position 2 opens grid settings here too, the same function openSetting(home, 2) opens on
        // NicestHomeActivity.
        readWrite.performItemClick(null, 2, 2);
        ReadWriteParamListActivity grid = next(home, ReadWriteParamListActivity.class);
        DeviceTestSupport.awaitValue(() -> rows(grid).startsWith("Export power limit=4.20kW;"));
    }

    private static String text(ListView lv, int i) {
        // Function rows use the param_list_item name id, so the name is read from a freshly
        // inflated row.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.param_list_item_textview_paramname))
                .getText().toString();
    }
}
