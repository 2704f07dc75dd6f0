/*
 * Tests the device-control screens that open from the Settings tab: the field list for each
 * category, and the single-field editors for choice and text values. Each test logs in through
 * LoginActivity and moves into HomeActivity. Where the account has a device, the test waits for
 * the home screen to know it before opening a category. Writes are checked in the server's
 * ctrl.values data through stored(), and fixture fields are removed beforehand to force the
 * empty-list case.
 */
package com.calmeto.smartclient.ems.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.DeviceCtrlFieldBean;
import com.calmeto.smartclient.ems.CloudAuthSupport;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.auth.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCtrlTest extends CloudAuthSupport {
    /**
     * Key of the device entry under ctrl.values in the server data; stored() reads the written
     * values from this entry.
     */
    private static final String DEVICE = "W0040KA0000001/2304/1/ES5K0000A00001";
    /** Logs in through the launcher and opens the Settings tab once the home screen knows the device (if any). */
    private HomeActivity settingsTab(String usr, String pwd, boolean hasDevice) throws Exception {
        LoginActivity login = pressLogIn(usr, pwd);
        waitUntil(login::isFinishing);
        HomeActivity home = follow(login, HomeActivity.class);
        // Opening a category before the device is known would not reach the field list, so the
        // test waits for getDeviceParam(); an account without a device has nothing to wait for.
        if (hasDevice) {
            waitUntil(() -> home.getDeviceParam() != null);
        }
        click(home, R.id.rb_setting);
        return home;
    }

    /**
     * Reads the field names from the list adapter in display order, so assertions can compare the
     * whole list as one string.
     */
    private static List<String> names(NicestDeviceCtrlFieldListActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.fieldListView.getAdapter().getCount(); i++) {
            names.add(((DeviceCtrlFieldBean) list.fieldListView.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private String stored(String id) {
        synchronized (cloud) {
            JsonObject values = cloud.data().getAsJsonObject("ctrl").getAsJsonObject("values").getAsJsonObject(DEVICE);
            // Returns null both when the device has no entry yet and when the field was never
            // written.
            return values == null || !values.has(id) ? null : values.get(id).getAsString();
        }
    }

    @Test
    public void batteryEntryListsOnlyBatteryFields() throws Exception {
        HomeActivity home = settingsTab("alice", "sunny2024", true);
        click(home, R.id.tv_setting_battery);
        NicestDeviceCtrlFieldListActivity list = follow(home, NicestDeviceCtrlFieldListActivity.class);
        waitUntil(() -> list.fieldListView.getAdapter().getCount() > 0);
        // The battery entry lists exactly these two fields, in this order, under the battery
        // title.
        assertEquals("[Battery type, Battery capacity]", names(list).toString());
        assertEquals(home.getString(R.string.battery), ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void choiceAndTextFieldsAreWrittenAndReadBack() throws Exception {
        HomeActivity home = settingsTab("alice", "sunny2024", true);
        click(home, R.id.tv_setting_battery);
        NicestDeviceCtrlFieldListActivity list = follow(home, NicestDeviceCtrlFieldListActivity.class);
        waitUntil(() -> list.fieldListView.getAdapter().getCount() == 2);

        list.fieldListView.performItemClick(null, 0, 0);
        DeviceCtrlSingleFieldAct batteryType = follow(list, DeviceCtrlSingleFieldAct.class);
        // Position 1 being checked shows that the current value has been loaded from the server.
        waitUntil(() -> batteryType.valueList.getCheckedItemPosition() == 1);
        batteryType.valueList.setItemChecked(2, true);
        click(batteryType, R.id.rl_setting);
        waitUntil(() -> batteryType.getString(R.string.requset_ctrl_val).equals(ShadowToast.getTextOfLatestToast()));
        // Here the choice at list position 2 is stored as the string "2".
        assertEquals("2", stored("bat_type"));
        list.fieldListView.performItemClick(null, 0, 0);
        DeviceCtrlSingleFieldAct reopened = follow(list, DeviceCtrlSingleFieldAct.class);
        // Reopening the field must check the stored position again, which shows that the value is
        // read back from the server.
        waitUntil(() -> reopened.valueList.getCheckedItemPosition() == 2);

        list.fieldListView.performItemClick(null, 1, 1);
        DeviceCtrlSingleFieldAct capacity = follow(list, DeviceCtrlSingleFieldAct.class);
        // A text field shows its current value, here 200, as the hint of an empty input.
        waitUntil(() -> "200".equals(String.valueOf(capacity.valueEdit.getHint())));
        type(capacity, R.id.et_field_value, "300");
        // Clears the toast left by the earlier save, since the same text would otherwise satisfy
        // the assertion below before this save answers.
        ShadowToast.reset();
        click(capacity, R.id.rl_setting);
        waitUntil(() -> "300".equals(String.valueOf(capacity.valueEdit.getHint())));
        assertEquals(capacity.getString(R.string.requset_ctrl_val), ShadowToast.getTextOfLatestToast());
        // After a good save the typed text is cleared and the hint becomes the new value.
        assertEquals("", capacity.valueEdit.getText().toString());
        assertEquals("300", stored("bat_capacity"));
    }

    @Test
    public void noDeviceShowsCollectorEmpty() throws Exception {
        HomeActivity home = settingsTab("bob", "windy-bob7", false);
        click(home, R.id.tv_setting_pv);
        // An account without a datalogger gets the collector-empty toast, and no screen is
        // started.
        assertEquals(home.getString(R.string.collector_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void prefixWithoutFieldsShowsNoRecord() throws Exception {
        synchronized (cloud) {
            JsonArray fields = cloud.data().getAsJsonObject("ctrl").getAsJsonObject("fields").getAsJsonArray("2304");
            // Walks backwards, so that removing an element never shifts the index of one still to
            // be checked.
            for (int i = fields.size() - 1; i >= 0; i--) {
                if (fields.get(i).getAsJsonObject().get("id").getAsString().startsWith("pvs_")) {
                    fields.remove(i);
                }
            }
        }
        HomeActivity home = settingsTab("alice", "sunny2024", true);
        click(home, R.id.tv_setting_pv);
        NicestDeviceCtrlFieldListActivity list = follow(home, NicestDeviceCtrlFieldListActivity.class);
        // With every pvs_ field gone, the PV entry shows its no-record view and hides the list.
        waitUntil(() -> list.noRecordView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.fieldListView.getVisibility());
    }
}
