/*
 * Hosts the local home screen, where a bottom radio group switches among three fragments that are
 * added once to one container and then only hidden or shown. It binds ModbusTCPService and gives
 * hosted fragments the service's device through getCommunicator. A Wi-Fi receiver writes wifiState
 * and ssid and starts a Modbus connection. A no-config receiver asks for a dialog, which waits in
 * pendingNoConfig until the activity is resumed. initViews must find the views before initData and
 * initListeners use the buttons and radio group.
 */
package com.calmeto.powerstorage;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusCommunicatorHost;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.powerstorage.ui.activity.AnimateBaseActivity;
import com.calmeto.powerstorage.ui.fragment.BaseFunctionListFragment;
import com.calmeto.powerstorage.ui.fragment.LinkFragment;
import com.calmeto.powerstorage.ui.fragment.MessageDialogFragment;
import com.calmeto.smartclient.ems.nicest.R;

public class HomeActivity extends AnimateBaseActivity
        implements RadioGroup.OnCheckedChangeListener, ModbusCommunicatorHost {

    protected static final String TAG = HomeActivity.class.getName();

    private static final String linkTag = HomeActivity.class.getName() + ".TAG_LINK";
    private static final String sysInfoTag = HomeActivity.class.getName() + ".TAG_SYS_INFO";
    private static final String realtimeTag = HomeActivity.class.getName()
            + ".TAG_REALTIME";
    private static final String sysSettingTag = HomeActivity.class.getName()
            + ".TAG_SYS_SETTING";
    private int currentTab;
    private RadioGroup bottomNavi;
    private RadioButton deviceLinkButton, realtimeButton, myPowerStorageButton, sysSettingButton;

    /**
     * Returns early when the tab is already current, so checking the same button again starts no
     * transaction; currentTab starts at 0, which no resource id equals, so the first check always
     * goes through. It hides every fragment and resets every color before showing the chosen one.
     * Only three ids map to a fragment; the fourth button is set to GONE in initData, so the user
     * cannot check it.
     */
    private void selectTab(int tabId) {
        if (currentTab == tabId) {
            return;
        }
        Fragment toOpen = null;
        hideAllFragments();
        resetTabColors();
        if (tabId == R.id.rb_device_link) {
            toOpen = linkFragment;
        }
        if (tabId == R.id.rb_realtime_param) {
            toOpen = sysInfoFragment;
        }
        if (tabId == R.id.rb_my_power_storage) {
            toOpen = sysSettingFragment;
        }
        currentTab = tabId;
        RadioButton thisTab = findViewById(tabId);
        thisTab.setTextColor(getResources().getColor(R.color.color_text_tab_selected));
        // commitAllowingStateLoss keeps a tab switch after state has been saved from throwing.
        fragmentManager.beginTransaction().show(toOpen).commitAllowingStateLoss();
    }

    private Fragment linkFragment, sysInfoFragment, sysSettingFragment;

    /**
     * Titles are paired by index with sysInfoKeys; both hold 16 entries and must keep the same
     * length and order.
     */
    private String[] sysInfoTitles = {
            "BAT信息",
            "光伏信息",
            "BYPASS负载信息",
            "电网信息",
            "发电机信息",
            "BACKUP负载信息",
            "设备信息",
            "功率及发电量",
            "更新标志",
            "充电器1故障1",
            "充电器1故障2",
            "充电器2故障1",
            "充电器2故障2",
            "充电器3故障1",
            "充电器3故障2",
            "充电器信息"
    };
    private String[] sysInfoKeys = {
            "function_bat_info",
            "function_solar_info",
            "function_bypass_load_info",
            "function_grid_info",
            "function_generator_info",
            "function_backup_load_info",
            "function_device_info",
            "function_power_energy_all",
            "function_update_indentifier",
            "function_charger1_fault_1",
            "function_charger1_fault_2",
            "function_charger2_fault_1",
            "function_charger2_fault_2",
            "function_charger3_fault_1",
            "function_charger3_fault_2",
            "function_charger_version"
    };


    private String[] energyTitles = {
            "光伏发电量",
            "负载用电量",
            "发电机发电量",
            "电网买电量",
            "电网卖电量"
    };
    private String[] energyKeys = {
            "function_solar_energy_output",
            "function_load_energy_usage",
            "function_generator_energy_output",
            "function_grid_purchase_energy",
            "function_grid_energy_sell"
    };

    /**
     * Paired by index with settingKeys, six entries each, and both are passed together to the
     * settings list fragment in initViews.
     */
    private String[] settingTitles = {
            "系统时间设置",
            "系统设置",
            "电网设置",
            "电池设置",
            "充放电时间设置",
            "电网标准设置"
    };
    private String[] settingKeys = {
            "function_sys_time_setting",
            "function_sys_setting",
            "function_grid_setting",
            "function_battery_setting",
            "function_charge_discharge_time_setting",
            "function_grid_standard_setting"
    };

    private void resetTabColors() {
        deviceLinkButton.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        realtimeButton.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        myPowerStorageButton.setTextColor(getResources()
                .getColor(R.color.color_text_tab_unselected));
        sysSettingButton.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
    }

    private FragmentManager fragmentManager;

    /**
     * Hides all three fragments in one transaction; initViews must already have set the fields,
     * either by creating the fragments or by finding them by tag.
     */
    private void hideAllFragments() {
        fragmentManager.beginTransaction()
                .hide(linkFragment)
                .hide(sysInfoFragment)
                .hide(sysSettingFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Package-private so WifiStateReceiver can read the Wi-Fi controller and service and can write
     * wifiState and ssid.
     */
    WiFiAdmin wifiController;
    ModbusTCPService modbusService;
    NetworkInfo.State wifiState;
    String ssid;

    /**
     * Returns null while modbusService is unset, so callers must handle a null communicator.
     */
    @Override
    public ModbusCommunicator getCommunicator() {
        return modbusService != null ? modbusService.getDevice() : null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bottomNavi = findViewById(R.id.rg_bottom_navi);
        deviceLinkButton = findViewById(R.id.rb_device_link);
        realtimeButton = findViewById(R.id.rb_realtime_param);
        myPowerStorageButton = findViewById(R.id.rb_my_power_storage);
        sysSettingButton = findViewById(R.id.rb_sys_setting);
        fragmentManager = getSupportFragmentManager();
        // On first creation the three fragments are added under tags. After a restore the fragment
        // manager already holds them, so they are found by those same tags instead of being added
        // twice. Each lookup must use the tag its fragment was added with: the settings fragment
        // sits under sysInfoTag and the info fragment under realtimeTag.
        if (savedInstanceState == null) {
            linkFragment = new LinkFragment();
            sysInfoFragment = BaseFunctionListFragment.newInstance(getString(R.string.tab_sys_info),
                    sysInfoTitles, sysInfoKeys, false);
            sysSettingFragment = BaseFunctionListFragment.newInstance(
                    getString(R.string.tab_sys_setting), settingTitles, settingKeys, true);
            fragmentManager.beginTransaction()
                    .add(R.id.fl_content, linkFragment, linkTag)
                    .add(R.id.fl_content, sysInfoFragment, realtimeTag)
                    .add(R.id.fl_content, sysSettingFragment, sysInfoTag)
                    .commitAllowingStateLoss();
        } else {
            linkFragment = fragmentManager.findFragmentByTag(linkTag);
            sysInfoFragment = fragmentManager.findFragmentByTag(realtimeTag);
            sysSettingFragment = fragmentManager.findFragmentByTag(sysInfoTag);
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.home_main_local);
    }

    @Override
    protected void initData() {
        // Hides the fourth tab, which has no fragment in selectTab; initViews must have found this
        // button first.
        sysSettingButton.setVisibility(View.GONE);
        wifiController = new WiFiAdmin(this, "ALL");
        // The bind completes asynchronously, so modbusService may still be null when the receivers
        // below first fire.
        bindModbusService();
        // Each receiver registered here is unregistered in onDestroy; keep the pairs in step,
        // because unregistering a receiver that was never registered throws.
        registerReceiver(wifiStateReceiver, WiFiAdmin.createStateFilter());
        registerReceiver(noConfigReceiver, new IntentFilter(
                "com.calmeto.smartlink.ems.ACTION_NO_CONFIG_FILE"));
    }

    private BroadcastReceiver noConfigReceiver = new NoConfigReceiver(this);

    private BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);

    private ServiceConnection serviceConnection = new HomeServiceConnection(this);

    private void bindModbusService() {
        Intent intent = new Intent(this, ModbusTCPService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void initListeners() {
        bottomNavi.setOnCheckedChangeListener(this);
        // With the listener already set, checking the link button fires onCheckedChanged, so the
        // link fragment opens first.
        bottomNavi.check(R.id.rb_device_link);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectTab(checkedId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noConfigReceiver);
        unregisterReceiver(wifiStateReceiver);
        unbindService(serviceConnection);
    }

    /**
     * resumed is true only between onResume and onPause; NoConfigReceiver sets pendingNoConfig
     * when a broadcast arrives while resumed is false, so no dialog is shown on a paused activity.
     */
    boolean resumed, pendingNoConfig;

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Shows a deferred dialog once, then clears the flag so later resumes do not repeat it.
        if (pendingNoConfig) {
            showNoConfigDialog();
            pendingNoConfig = false;
        }
        // Starts the device on every resume once the service is bound, and skips this before that.
        if (null != modbusService) {
            modbusService.startDevice();
        }
    }

    private MessageDialogFragment noConfigDialog;

    /**
     * Dismisses the earlier dialog first, so repeated broadcasts leave only the latest one from
     * this field open.
     */
    final void showNoConfigDialog() {
        if (noConfigDialog != null) {
            noConfigDialog.dismissAllowingStateLoss();
        }
        noConfigDialog = MessageDialogFragment
                .newInstance(getString(R.string.config_file_not_recognise));
        noConfigDialog.show(fragmentManager, "noconfigfragment");
    }

    /**
     * Builds dotted IP strings for the phone and the gateway and asks the service to connect, or
     * only logs when there is no Wi-Fi. modbusService is dereferenced here with no null check, so
     * it must be bound before this runs; the SSID stays local and the ssid field is left
     * unchanged.
     */
    final void reportWifiInfo() {
        WifiInfo wifiInfo = wifiController.getConnectionInfo();
        if (wifiInfo == null) {
            Log.d(TAG, "current no wifi connected");
        } else {
            // 获取本机ip
            String ip = ByteUtil.ipToString(wifiInfo.getIpAddress());
            // 获取网关ip
            String gateway = ByteUtil.ipToString(wifiController.getGatewayAddress());
            String ssid = wifiInfo.getSSID();
            modbusService.connect(ssid, ip, gateway);
        }
    }
}
