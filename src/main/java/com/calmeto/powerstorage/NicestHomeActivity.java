/*
 * Hosts the main home screen, where five tabs (device link, power flow, system info, energy and
 * settings) each show a fragment in one container by hiding and showing. It binds ModbusTCPService
 * and gives hosted fragments the service's device through getCommunicator. Receiver objects built
 * with this activity handle Wi-Fi state and missing-config broadcasts. A pending no-config dialog
 * is shown once in onResume. Pressing back opens LoginActivity and finishes this one.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.comm.ModbusCommunicatorHost;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.powerstorage.ui.activity.AnimateBaseActivity;
import com.calmeto.powerstorage.ui.fragment.BaseListFragment;
import com.calmeto.powerstorage.ui.fragment.HomeFragment;
import com.calmeto.powerstorage.ui.fragment.LinkFragment;
import com.calmeto.powerstorage.ui.fragment.MessageDialogFragment;
import com.calmeto.powerstorage.ui.fragment.NicestEnergyFragment;
import com.calmeto.powerstorage.ui.fragment.NicestRealtimeFragment;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.auth.LoginActivity;

public class NicestHomeActivity extends AnimateBaseActivity
        implements RadioGroup.OnCheckedChangeListener, ModbusCommunicatorHost {


    protected static final String TAG = NicestHomeActivity.class.getName();

    private static final String linkTag = NicestHomeActivity.class.getName() + ".TAG_LINK";
    private static final String sysInfoTag = NicestHomeActivity.class.getName() + ".TAG_SYS_INFO";
    private static final String realtimeTag = NicestHomeActivity.class.getName()
            + ".TAG_REALTIME";
    private static final String sysSettingTag = NicestHomeActivity.class.getName()
            + ".TAG_SYS_SETTING";
    private static final String powerFlowTag = NicestHomeActivity.class.getName()
            + ".TAG_POWER_FLOW";
    private int currentTab;
    private RadioGroup bottomNavi;
    private RadioButton deviceLinkButton, realtimeButton, myPowerStorageButton, sysSettingButton, powerFlowButton;

    /**
     * Skips the transaction when the tab is already current; currentTab starts at 0, which no
     * resource id equals. It hides all five fragments and resets every color, then shows the
     * mapped fragment. The mapping does not follow the names: rb_my_power_storage opens the
     * settings list and rb_sys_setting opens the energy fragment, which matches the labels set in
     * onResume.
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
            toOpen = realtimeFragment;
        }
        if (tabId == R.id.rb_my_power_storage) {
            toOpen = sysSettingFragment;
        }
        if (tabId == R.id.rb_sys_setting) {
            toOpen = energyFragment;
        }
        if (tabId == R.id.rb_power_flow) {
            toOpen = powerFlowFragment;
        }
        currentTab = tabId;
        RadioButton thisTab = findViewById(tabId);
        thisTab.setTextColor(getResources().getColor(R.color.color_text_tab_selected));
        // commitAllowingStateLoss keeps a tab change after state has been saved from throwing.
        fragmentManager.beginTransaction().show(toOpen).commitAllowingStateLoss();
    }

    private Fragment linkFragment, sysSettingFragment, realtimeFragment,
            energyFragment, powerFlowFragment;

    private String[] statusKeys = {
            "Nicest_0000A34_0002051",
            "Nicest_0000A34_0002052",
            "Nicest_0000A34_0002053",
            "Nicest_0000A34_0002054",
            "Nicest_0000A34_0002055"
    };

    private String[] energyKeys = {
            "function_solar_energy_output",
            "function_load_energy_usage",
            "function_generator_energy_output",
            "function_grid_purchase_energy",
            "function_grid_energy_sell"
    };

    /**
     * Data keys for the settings list, paired by index with settingTitleKeys; both hold six
     * entries and go together to BaseListFragment.newInstance.
     */
    private String[] settingKeys = {
            "Nicest_0000A34_0002075",
            "Nicest_0000A34_0002076",
            "Nicest_0000A34_0002077",
            "Nicest_0000A34_0002078",
            "Nicest_0000A34_0002079",
            "Nicest_0000A34_0002080"
    };

    private String[] settingTitleKeys = {
            "function_sys_time_setting",
            "function_sys_setting",
            "function_grid_setting",
            "function_battery_setting",
            "function_charge_discharge_time_setting",
            "function_grid_standard_setting"
    };

    /**
     * Resets all five buttons to the unselected color before selectTab colors the chosen one.
     */
    private void resetTabColors() {
        realtimeButton.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        myPowerStorageButton.setTextColor(getResources()
                .getColor(R.color.color_text_tab_unselected));
        sysSettingButton.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        powerFlowButton.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        deviceLinkButton.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
    }

    private FragmentManager fragmentManager;

    /**
     * Hides all five fragments in one transaction; after initViews every field here is non-null.
     */
    private void hideAllFragments() {
        fragmentManager.beginTransaction()
                .hide(linkFragment)
                .hide(realtimeFragment)
                .hide(sysSettingFragment)
                .hide(energyFragment)
                .hide(powerFlowFragment)
                .commitAllowingStateLoss();
    }


    WiFiAdmin wifiController;
    ModbusTCPService modbusService;
    NetworkInfo.State wifiState;
    String ssid;


    /**
     * Null until modbusService is set after binding, so fragments must handle a null communicator.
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
        powerFlowButton = findViewById(R.id.rb_power_flow);
        fragmentManager = getSupportFragmentManager();
        // One transaction adds whatever is missing. After a restore, each fragment is found by the
        // tag it was added with. Any fragment that is not found, or every fragment on first
        // creation, is created and added, so all five fields end up non-null with no duplicates.
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (null != savedInstanceState) {
            linkFragment = fragmentManager.findFragmentByTag(linkTag);
            realtimeFragment = fragmentManager.findFragmentByTag(realtimeTag);
            // The tags do not follow the field names: the settings list is stored under sysInfoTag
            // and the energy fragment under sysSettingTag, and the adds below must keep the same
            // pairs.
            sysSettingFragment = fragmentManager.findFragmentByTag(sysInfoTag);
            energyFragment = fragmentManager.findFragmentByTag(sysSettingTag);
            powerFlowFragment = fragmentManager.findFragmentByTag(powerFlowTag);
        }
        if (linkFragment == null) {
            linkFragment = new LinkFragment();
            trans.add(R.id.fl_content, linkFragment, linkTag);
        }

        if (powerFlowFragment == null) {
            powerFlowFragment = new HomeFragment();
            trans.add(R.id.fl_content, powerFlowFragment, powerFlowTag);
        }


        if (realtimeFragment == null) {
            realtimeFragment = new NicestRealtimeFragment();
            trans.add(R.id.fl_content, realtimeFragment, realtimeTag);
        }

        if (energyFragment == null) {
            energyFragment = new NicestEnergyFragment();
            trans.add(R.id.fl_content, energyFragment, sysSettingTag);
        }

        if (sysSettingFragment == null) {
            // Passes the title resource and the two six-entry key arrays, which are matched by
            // index.
            sysSettingFragment = BaseListFragment.newInstance(
                    R.string.tab_sys_setting, settingKeys, settingTitleKeys, true);
            trans.add(R.id.fl_content, sysSettingFragment, sysInfoTag);
        }


        trans.commitAllowingStateLoss();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.home_main_local);
    }

    @Override
    protected void initData() {
        wifiController = new WiFiAdmin(this, "ALL");
        checkForUpdate(false);
        // The bind completes asynchronously, so modbusService may be null when the first
        // broadcasts arrive.
        bindModbusService();
        // Both receivers are unregistered in onDestroy and the service is unbound there, so these
        // calls must stay paired with those.
        registerReceiver(wifiStateReceiver, WiFiAdmin.createStateFilter());
        registerReceiver(noConfigReceiver, new IntentFilter(
                "com.calmeto.smartlink.ems.ACTION_NO_CONFIG_FILE"));
    }

    private BroadcastReceiver noConfigReceiver = new NicestNoConfigReceiver(this);

    private BroadcastReceiver wifiStateReceiver = new NicestWifiStateReceiver(this);

    private ServiceConnection serviceConnection = new NicestServiceConnection(this);

    private void bindModbusService() {
        Intent intent = new Intent(this, ModbusTCPService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void initListeners() {
        bottomNavi.setOnCheckedChangeListener(this);
        // With the listener already set, checking the link button fires onCheckedChanged, so the
        // link tab opens first.
        bottomNavi.check(R.id.rb_device_link);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectTab(checkedId);
    }

    /**
     * Runs the default back handling, then opens LoginActivity and finishes, so back leads to the
     * login screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noConfigReceiver);
        unregisterReceiver(wifiStateReceiver);
        unbindService(serviceConnection);
    }

    /**
     * resumed is true only between onResume and onPause; when pendingNoConfig is set, the next
     * onResume shows the no-config dialog once.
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
        // Labels are set on every resume, and each one matches the fragment selectTab opens for
        // that button; for example, sysSettingButton shows the energy label and opens
        // energyFragment.
        deviceLinkButton.setText(R.string.tab_device_link);
        powerFlowButton.setText(R.string.tab_power_flow);
        realtimeButton.setText(R.string.tab_sys_info);
        sysSettingButton.setText(R.string.tab_energy_info);
        myPowerStorageButton.setText(R.string.tab_sys_setting);
        resumed = true;
        if (pendingNoConfig) {
            showNoConfigDialog();
            pendingNoConfig = false;
        }
        // Starts the device on each resume once the service is bound, and is skipped while
        // modbusService is null.
        if (null != modbusService) {
            modbusService.startDevice();
        }
    }

    private MessageDialogFragment noConfigDialog;

    /**
     * Dismisses the previous dialog held in noConfigDialog first, so repeated calls do not stack
     * dialogs.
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
     * Turns the phone and gateway addresses into strings and asks the service to connect, or only
     * logs with no Wi-Fi. modbusService must already be set, and the SSID stays local, so the ssid
     * field is left unchanged.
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
