/*
 * Tests HomeActivity and the screens it opens. The covered parts are tab switching and the
 * double-back exit, the live values and their reloads, adding and deleting a datalogger, the
 * loading dialog when the network fails, both device-detail screens, the plant-count and devcode
 * errors, and alarm paging by page, pull and date range. Most tests save a login and build
 * HomeActivity directly, then wait on tv_pn or on a toast or dialog. The server data is edited
 * under its lock, either before the screen starts or between steps, to steer what the next request
 * returns.
 */
package com.calmeto.smartclient.ems.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.smartclient.ems.CloudAuthSupport;
import com.calmeto.smartclient.ems.nicest.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The Home tab against the cloud stand-in: alice has one plant, datalogger and device; bob has no datalogger. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends CloudAuthSupport {
    /**
     * PN of the first user's datalogger; its appearance in tv_pn is the sign that the home screen
     * has finished loading.
     */
    static final String ALICE_PN = "W0040KA0000001";
    HomeActivity home(String usr) {
        // Saving the login first lets HomeActivity start without going through the login screen.
        saveLogin(cloud, usr);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static void waitText(final Activity a, final int id, final String text) throws Exception {
        waitUntil(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()));
    }

    static HomeActivity loaded(HomeActivity home, String pn) throws Exception {
        waitText(home, R.id.tv_pn, pn);
        return home;
    }

    /**
     * Reads the message text of the most recently shown dialog.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Looks the view up in the most recently shown popup, such as the menu opened from rl_setting.
     */
    static View popupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /**
     * Returns the resource id that an ImageView's background was created from, so a test can tell
     * which frame image is shown.
     */
    static int frameRes(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    /**
     * Follows plants[0] → collector[0] → device[0] and returns that live object, so changes to it
     * change the server data directly.
     */
    JsonObject aliceDevice() {
        return cloud.data().getAsJsonArray("plants").get(0).getAsJsonObject().getAsJsonArray("collector").get(0)
                .getAsJsonObject().getAsJsonArray("device").get(0).getAsJsonObject();
    }

    /**
     * Changes the value the server returns for one key of device ES5K0000A00001; the lock keeps a
     * request in progress from reading a half-made change.
     */
    void setKey(String key, String val) {
        synchronized (cloud) {
            cloud.data().getAsJsonObject("lastdata").getAsJsonObject("ES5K0000A00001").getAsJsonObject("keys")
                    .getAsJsonObject(key).addProperty("val", val);
        }
    }

    /**
     * Counts the tab fragments that are not hidden, looking each up by HomeActivity's class name
     * plus ".TAG_" and the tab name.
     */
    static int shownTabs(HomeActivity home) {
        int shown = 0;
        for (String tab : new String[]{"HOME", "DATA", "SETTING", "ABOUT"}) {
            shown += home.getSupportFragmentManager().findFragmentByTag(HomeActivity.class.getName() + ".TAG_" + tab)
                    .isHidden() ? 0 : 1;
        }
        return shown;
    }

    @Test
    public void tabsShowOneFragmentAndBackTwiceLeaves() throws Exception {
        HomeActivity home = loaded(home("alice"), ALICE_PN);
        assertEquals(ALICE_PN, home.getDeviceParam().getPn());
        assertEquals("2304", home.getDeviceParam().getDevcode());
        assertEquals(1, shownTabs(home));
        assertTrue(home.findViewById(R.id.tv_pn).isShown());

        home.findViewById(R.id.rb_setting).performClick();
        // Runs the pending fragment transaction before the tabs are counted again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownTabs(home));
        assertFalse(home.findViewById(R.id.tv_pn).isShown());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only toasts a hint and keeps the screen open; a second press
        // finishes it.
        assertEquals(home.getString(R.string.quite_app_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeShowsServerValuesAndReloads() throws Exception {
        HomeActivity home = loaded(home("alice"), ALICE_PN);
        waitText(home, R.id.tv_grid_power, "-1.2 kW");
        assertEquals("230kWh", ((TextView) home.findViewById(R.id.tv_pv_generation)).getText().toString());
        assertEquals("13 kWh", ((TextView) home.findViewById(R.id.tv_load_consumption)).getText().toString());
        assertEquals("3.5 kW", ((TextView) home.findViewById(R.id.tv_pv_power)).getText().toString());
        // A negative grid power of -1.2 kW selects the top_right_bottom_top frame image.
        assertEquals(R.drawable.top_right_bottom_top_frame, frameRes(home, R.id.iv_top_right));

        // Raising grid power to 0.800 and refreshing from the popup shows "0.8 kW", and the frame
        // switches to top_right_top_bottom.
        setKey("GRID_ACTIVE_POWER", "0.800");
        home.findViewById(R.id.rl_setting).performClick();
        popupView(R.id.ll_refresh).performClick();
        waitText(home, R.id.tv_grid_power, "0.8 kW");
        assertEquals(R.drawable.top_right_top_bottom_frame, frameRes(home, R.id.iv_top_right));

        setKey("LOAD_ACTIVE_POWER", "5.250");
        // Moving the main looper's clock on by 60 seconds lets a timed reload pick up 5.250, shown
        // as "5.2 kW", without any refresh tap.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitText(home, R.id.tv_load_power, "5.2 kW");
    }

    @Test
    public void addThenDeleteDatalogger() throws Exception {
        HomeActivity home = home("bob");
        // An account without a datalogger shows the add panel and hides the content, alongside a
        // not-found dialog.
        waitUntil(() -> home.findViewById(R.id.rl_add_datalogger).isShown());
        assertFalse(home.findViewById(R.id.rl_frame_content_container).isShown());
        assertEquals(home.getString(R.string.error_datalogger_not_found), dialogMessage());

        home.findViewById(R.id.rl_add_datalogger).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        AddDataloggerActivity add = Robolectric.buildActivity(AddDataloggerActivity.class, started).setup().get();
        add.findViewById(R.id.btn_add_datalogger).performClick();
        // The add screen checks for empty input locally and toasts this hard-coded text before
        // sending anything.
        assertEquals("PN号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_pn)).setText("W0040KA1234567");
        ((EditText) add.findViewById(R.id.et_alias)).setText("Garage & shed");
        add.findViewById(R.id.btn_add_datalogger).performClick();
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Handing RESULT_OK back to the home screen makes it reload, after which it shows the new
        // PN and that device's 0.4 kW grid power.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        loaded(home, "W0040KA1234567");
        waitText(home, R.id.tv_grid_power, "0.4 kW");
        // Plant index 1 belongs to the account without a datalogger; the alias, ampersand
        // included, is stored exactly as typed.
        assertEquals("Garage & shed", collectorsOf(1).get(0).getAsJsonObject().get("alias").getAsString());

        home.findViewById(R.id.rl_setting).performClick();
        popupView(R.id.ll_dele_datalogger).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
        waitUntil(() -> home.findViewById(R.id.rl_add_datalogger).isShown());
        // Confirming the delete brings the add panel back, toasts success and leaves that plant
        // with no collectors.
        assertEquals(home.getString(R.string.delete_datalogger_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, collectorsOf(1).size());
    }

    @Test
    public void deleteWithoutNetworkClosesTheLoadingDialog() throws Exception {
        HomeActivity home = loaded(home("alice"), ALICE_PN);
        // Stopping the server makes every later request fail; cloud is set to null because this
        // server is no longer running.
        cloud.stop();
        cloud = null;
        home.findViewById(R.id.rl_setting).performClick();
        popupView(R.id.ll_dele_datalogger).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
        // Runs queued main-thread work so that the loading dialog is shown and is the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof com.calmeto.smartclient.ems.view.dialog.LoadingDialog);
        // Even when the request fails, the loading dialog must close.
        waitUntil(() -> !loading.isShowing());
    }

    JsonArray collectorsOf(int plant) {
        synchronized (cloud) {
            // Returns the live array, so a size read after the lock is released sees the current
            // server data.
            return cloud.data().getAsJsonArray("plants").get(plant).getAsJsonObject().getAsJsonArray("collector");
        }
    }

    @Test
    public void deviceDetailListsTheGroupOfItsIcon() throws Exception {
        HomeActivity home = loaded(home("alice"), ALICE_PN);
        home.findViewById(R.id.ib_load_icon).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        ActivityController<DeviceDetailPagerActivity> screen = Robolectric.buildActivity(DeviceDetailPagerActivity.class, started).setup();
        DeviceDetailPagerActivity detail = screen.get();
        ListView list = (ListView) detail.findViewById(R.id.lv_device_detail);
        // The load icon opens its group, with two rows whose first value reads "229.8V".
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("229.8V", rowText(list, 0, R.id.tv_val_unit));
        assertTrue(detail.findViewById(R.id.ll_load_pager_title).isShown());
        assertTrue(((TextView) detail.findViewById(R.id.tv_update_time)).getText().toString()
                .startsWith(detail.getString(R.string.data_update_time)));
        detail.findViewById(R.id.tv_load_backup).performClick();
        // Tapping the backup tab switches the list to the backup-load group.
        assertEquals("Backup load voltage", rowText(list, 0, R.id.tv_par));

        synchronized (cloud) { // holds the next refresh in flight while the screen closes
            // Advancing the clock 60 seconds starts the next refresh while the lock is held, so
            // the screen is destroyed before that refresh can be answered.
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            screen.pause().stop().destroy();
            idleFor(1000);
        }
        // Once the screen is destroyed and the late reply has arrived, no message 0 may stay
        // queued on its handler.
        assertFalse(detail.handler.hasMessages(0));
    }

    @Test
    public void deviceDetailActivityWorksWithTheSameExtras() throws Exception {
        JsonObject dev = aliceDevice();
        // Builds the same extras as the pager screen receives, taking devcode, devaddr and sn from
        // the server's device record and using type 4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra(DeviceDetailActivity.EXTRA_TITLE, "System").putExtra(DeviceDetailActivity.EXTRA_TYPE, 4)
                .putExtra(DeviceDetailActivity.EXTRA_PN, ALICE_PN)
                .putExtra(DeviceDetailActivity.EXTRA_DEVCODE, dev.get("devcode").getAsString())
                .putExtra(DeviceDetailActivity.EXTRA_DEVADDR, dev.get("devaddr").getAsString())
                .putExtra(DeviceDetailActivity.EXTRA_SN, dev.get("sn").getAsString());
        // The detail screen reads the saved login when it starts, so the login is saved before the
        // screen is built.
        saveLogin(cloud, "alice");
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.lv_device_detail);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Firmware version", rowText(list, 1, R.id.tv_par));
        assertFalse(detail.findViewById(R.id.tv_no_record).isShown());
    }

    /**
     * Builds the row view straight from the adapter with no view to reuse, so the check does not
     * depend on which rows are laid out.
     */
    static String rowText(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void morePlantsThanOneStopsWithItsMessage() throws Exception {
        synchronized (cloud) {
            // Adds a copy of the second plant with new pid and uid values, so that the account
            // loads more than one plant.
            JsonObject second = cloud.data().getAsJsonArray("plants").get(1).getAsJsonObject().deepCopy();
            second.addProperty("pid", "9");
            second.addProperty("uid", "1");
            cloud.data().getAsJsonArray("plants").add(second);
        }
        HomeActivity home = home("alice");
        String expected = home.getString(R.string.home_error_plant_count);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.calmeto.smartclient.ems.view.dialog.MessageDialog
                && expected.equals(dialogMessage()));
        // The error must leave no loading dialog showing, and tv_pn stays empty.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof com.calmeto.smartclient.ems.view.dialog.LoadingDialog && d.isShowing());
        }
        assertEquals("", ((TextView) home.findViewById(R.id.tv_pn)).getText().toString());
    }

    @Test
    public void deviceOutsideTheEmsRangeIsRefused() throws Exception {
        synchronized (cloud) {
            // The fixture devcode 2304 is accepted elsewhere; 4096 must be refused.
            aliceDevice().addProperty("devcode", 4096);
        }
        HomeActivity home = home("alice");
        String expected = home.getString(R.string.home_error_not_ems);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.calmeto.smartclient.ems.view.dialog.MessageDialog
                && expected.equals(dialogMessage()));
        // After the refusal no device is kept, the load icon is disabled and the warning entry
        // stays hidden.
        assertNull(home.getDeviceParam());
        assertFalse(home.findViewById(R.id.ib_load_icon).isEnabled());
        assertFalse(home.findViewById(R.id.rl_warning).isShown());
    }

    @Test
    public void alarmsFollowTheChosenRangeAndPage() throws Exception {
        HomeActivity home = loaded(home("alice"), ALICE_PN);
        home.findViewById(R.id.rl_warning).performClick();
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // The default range has no alarms, so the empty view shows and the list container is
        // hidden.
        waitUntil(() -> alarms.findViewById(R.id.tv_no_alarm).isShown());
        assertFalse(alarms.findViewById(R.id.rl_alarm_list_container).isShown());

        alarms.findViewById(R.id.ll_time_select).performClick();
        popupView(R.id.btn_total).performClick();
        ListView list = (ListView) alarms.findViewById(R.id.xlv);
        // Choosing the total range loads a first page of 10 rows; rows() leaves out the header and
        // footer.
        waitUntil(() -> rows(list) == 10);
        assertEquals("2024-03-10 18:09:00", rowText(list, 1, R.id.starttime_tv)); // 0 is the pull header
        cloud.stop();
        // The footer is the adapter's last view; clicking it loads the next page.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.xlistview_footer);
        footer.performClick();
        waitUntil(() -> alarms.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        // A failed page load toasts the network error and puts the footer text back to its normal
        // state.
        assertEquals(alarms.getString(R.string.xlistview_footer_normal), footer.getText().toString());
        // A new server is started and kept in cloud, so the later requests and reads use it.
        cloud = startCloud();
        // Each footer click adds a page: 10 rows become 20 and then 27, the last page holding 7.
        for (int expected : new int[]{20, 27}) {
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                    .findViewById(R.id.xlistview_footer).performClick();
            waitUntil(() -> rows(list) == expected);
        }
        list.setSelection(0);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from y 10 to y 310 in steps of 50, ending with ACTION_UP, pulls the list down;
        // this reloads only the first page, 10 rows.
        for (int y = 10; y <= 310; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 310, 0));
        waitUntil(() -> rows(list) == 10);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.xlistview_footer).performClick();
        waitUntil(() -> rows(list) == 20);

        alarms.findViewById(R.id.ll_time_select).performClick();
        popupView(R.id.btn_date_range).performClick();
        // A range of 3 to 4 March 2024 gives 5 alarms. The start label reads 2024/03/03, and the
        // end label has a leading dash: -2024/03/04.
        Dialog range = ShadowDialog.getLatestDialog();
        ((DatePicker) range.findViewById(R.id.dp_start)).updateDate(2024, Calendar.MARCH, 3);
        ((DatePicker) range.findViewById(R.id.dp_end)).updateDate(2024, Calendar.MARCH, 4);
        range.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> rows(list) == 5);
        assertEquals("2024/03/03", ((TextView) alarms.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("-2024/03/04", ((TextView) alarms.findViewById(R.id.tv_end_time)).getText().toString());
    }

    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
