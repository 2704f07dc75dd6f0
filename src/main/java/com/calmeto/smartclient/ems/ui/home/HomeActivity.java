/*
 * Hosts the main screen: four fragments share one container, and a bottom radio group switches
 * which one is visible by hiding all of them and showing one. It also links the fragments: one
 * reports the chosen plant, collector and device through onDeviceChanged, and others read them
 * back as a DeviceParam through getDeviceParam. Two back presses within two seconds close the
 * activity.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmeto.smartclient.ems.entity.DeviceParam;
import com.calmeto.smartclient.ems.entity.PlantDeviceViewBean;
import com.calmeto.smartclient.ems.entity.WebQueryPlantsBean;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.ui.home.fragment.AboutFragment;
import com.calmeto.smartclient.ems.ui.home.fragment.DataFragment;
import com.calmeto.smartclient.ems.ui.home.fragment.DeviceParamProvider;
import com.calmeto.smartclient.ems.ui.home.fragment.HomeFragment;
import com.calmeto.smartclient.ems.ui.home.fragment.PlantDeviceSelectListener;
import com.calmeto.smartclient.ems.ui.home.fragment.SettingFragment;
import com.calmeto.smartclient.ems.util.ToastUtil;

public class HomeActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener, DeviceParamProvider, PlantDeviceSelectListener {

    private RadioGroup bottomNavGroup;
    private RadioButton homeTab, dataTab, settingTab, aboutTab;
    private FragmentManager fragmentManager;
    private Fragment homeFragment, dataFragment, settingFragment, aboutFragment;
    /**
     * Starts at 0, which no resource id equals, so the first check of rb_home in initListeners
     * always goes through switchTab.
     */
    private int currentTabId;
    private static final String tagHome = HomeActivity.class.getName() + ".TAG_HOME";
    private static final String tagData = HomeActivity.class.getName() + ".TAG_DATA";
    private static final String tagSetting = HomeActivity.class.getName() + ".TAG_SETTING";
    private static final String tagAbout = HomeActivity.class.getName() + ".TAG_ABOUT";
    private WebQueryPlantsBean.Plant selectedPlant;
    private PlantDeviceViewBean.Collector selectedCollector;
    private PlantDeviceViewBean.Device selectedDevice;
    /**
     * Time of the last back press that showed the exit toast; 0 means no press is pending.
     */
    private long lastBackPressTime = 0L;

    protected static final String className = HomeActivity.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.home_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bottomNavGroup = (RadioGroup) findViewById(R.id.rg_bottom_navi);
        homeTab = (RadioButton) findViewById(R.id.rb_home);
        dataTab = (RadioButton) findViewById(R.id.rb_data);
        settingTab = (RadioButton) findViewById(R.id.rb_setting);
        aboutTab = (RadioButton) findViewById(R.id.rb_about);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation, the fragment manager has already restored the fragments under their
        // tags. Looking them up first avoids adding a second copy of each on top.
        if (savedInstanceState != null) {
            homeFragment = fragmentManager.findFragmentByTag(tagHome);
            dataFragment = fragmentManager.findFragmentByTag(tagData);
            settingFragment = fragmentManager.findFragmentByTag(tagSetting);
            aboutFragment = fragmentManager.findFragmentByTag(tagAbout);
        }
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            fragmentTransaction.add(R.id.fl_content, homeFragment, tagHome);
        }
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            fragmentTransaction.add(R.id.fl_content, dataFragment, tagData);
        }
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
            fragmentTransaction.add(R.id.fl_content, settingFragment, tagSetting);
        }
        if (aboutFragment == null) {
            aboutFragment = new AboutFragment();
            fragmentTransaction.add(R.id.fl_content, aboutFragment, tagAbout);
        }
        // commitAllowingStateLoss does not throw if the state has already been saved, at the cost
        // of this transaction possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
        bottomNavGroup.setOnCheckedChangeListener(this);
        //默认选中首页
        bottomNavGroup.check(R.id.rb_home);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public DeviceParam getDeviceParam() {
        // Returns null until onDeviceChanged has supplied both a collector and a device, so
        // callers must handle null. devcode is turned into a String by concatenation.
        if (selectedCollector != null && selectedDevice != null) {
            return new DeviceParam(selectedCollector.pn,
                    selectedDevice.devcode + "",
                    selectedDevice.devaddr,
                    selectedDevice.sn);
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchTab(checkedId);
    }

    private void switchTab(int checkedId) {
        // Re-selecting the current tab does nothing, so the fragments are not hidden and re-shown
        // without need.
        if (currentTabId == checkedId) {
            return;
        }
        // Hiding runs in its own transaction before the show transaction below. All four fragments
        // must be non-null here, which initViews ensures.
        hideAllFragments();
        resetTabColors();
        Fragment toShow = null;
        if (checkedId == R.id.rb_home) {
            toShow = homeFragment;
        }
        if (checkedId == R.id.rb_data) {
            toShow = dataFragment;
        }
        if (checkedId == R.id.rb_setting) {
            toShow = settingFragment;
        }
        if (checkedId == R.id.rb_about) {
            toShow = aboutFragment;
        }
        currentTabId = checkedId;
        // Colours the checked button after resetTabColors has set all four to the unselected
        // colour.
        RadioButton radioButton = (RadioButton) findViewById(checkedId);
        radioButton.setTextColor(getResources().getColor(R.color.color_text_tab_selected));
        fragmentManager.beginTransaction().show(toShow).commitAllowingStateLoss();
    }

    private void resetTabColors() {
        homeTab.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        dataTab.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        settingTab.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
        aboutTab.setTextColor(getResources().getColor(R.color.color_text_tab_unselected));
    }

    private void hideAllFragments() {
        fragmentManager.beginTransaction()
                .hide(homeFragment)
                .hide(dataFragment)
                .hide(settingFragment)
                .hide(aboutFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // If the clock has moved back past the stored time, the difference below would be
            // negative and would count as a quick second press. Resetting to 0 makes it a first
            // press instead.
            if (System.currentTimeMillis() < lastBackPressTime) {
                lastBackPressTime = 0L;
            }
            // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
            // (1500 later) then finishes, while a press at 12500 (2500 later) shows the toast
            // again and stores 12500.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                ToastUtil.showShortToast(getApplicationContext(), getString(R.string.quite_app_tip));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consuming the back key here stops the default handling from closing the activity on
            // the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次恢复时重新设置tab文字
        homeTab.setText(R.string.home);
        dataTab.setText(R.string.data);
        settingTab.setText(R.string.setting);
        aboutTab.setText(R.string.my);
    }

    @Override
    public void onDeviceChanged(WebQueryPlantsBean.Plant selectedPlant,
                                PlantDeviceViewBean.Collector selectedCollector,
                                PlantDeviceViewBean.Device selectedDevice) {
        // Only references are stored; getDeviceParam builds a fresh DeviceParam from them on each
        // call.
        this.selectedPlant = selectedPlant;
        this.selectedCollector = selectedCollector;
        this.selectedDevice = selectedDevice;
    }
}
