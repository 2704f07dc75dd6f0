/*
 * Shows the latest readings of one device as a list, fetched once when the screen opens. initData
 * reads the device identifiers and a device type from the launching intent, binds the shared items
 * list to an EnergyDataAdapter and starts the request, whose response is handed to
 * DeviceDetailPagerCallback. populateList refills items from energyData for the device type and
 * the selected tab, and onClick re-runs it when the user switches between the two tab buttons. The
 * tab bar is shown only when the data holds two separate groups to switch between.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.EnergySystemDataBean;
import com.calmeto.smartclient.ems.entity.EnergySystemDataBean.DataItem;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.net.LocaleUtil;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.Language;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailPagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys are prefixed with the class name so they cannot clash with extras that other
     * screens put into the same intent.
     */
    public static final String extraTitleKey = DeviceDetailPagerActivity.class.getName()
            + ".EXTRA_TITLE_DEVICE_DETAIL";
    public static final String extraTypeKey = DeviceDetailPagerActivity.class.getName()
            + ".EXTRA_TYPE_DEVICE_DETAIL";
    public static final String extraPnKey = DeviceDetailPagerActivity.class.getName() + ".EXTRA_PN_DETAIL";
    public static final String extraDevcodeKey = DeviceDetailPagerActivity.class.getName()
            + ".EXTRA_DEVCODE_DETAIL";
    public static final String extraDevaddrKey = DeviceDetailPagerActivity.class.getName()
            + ".EXTRA_DEVADDR_DETAIL";
    public static final String extraSnKey = DeviceDetailPagerActivity.class.getName() + ".EXTRA_SN_DETAIL";

    private TextView titleView;
    private String title;
    private View titleBarLayout;

    private TextView bypassButtonView;

    private TextView backupButtonView;
    TextView updateTimeView;
    ListView listView;
    private View backView;
    TextView noRecordView;

    private String pn;
    private String devcode;
    private String devaddr;
    private String sn;
    private String i18nLanguage;

    EnergySystemDataBean energyData;
    private List<DataItem> items = new ArrayList<>();
    EnergyDataAdapter adapter;

    /**
     * Device type from the intent, or -1 when absent; -1 matches none of the branches in
     * populateList, so the list stays empty.
     */
    int currentTabDeviceType = -1;
    /**
     * 标志当前界面显示的是bypass还是backup
     * <p>
     * 1:bypass 2:backup 默认是bypass
     */
    private int currentTab = 1;
    Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devicde_detail_pager;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleBarLayout = findViewById(R.id.ll_load_pager_title);
        backupButtonView = (TextView) findViewById(R.id.tv_load_backup);
        bypassButtonView = (TextView) findViewById(R.id.tv_load_bypass);
        updateTimeView = (TextView) findViewById(R.id.tv_update_time);
        listView = (ListView) findViewById(R.id.lv_device_detail);
        backView = findViewById(R.id.rl_back);
        noRecordView = (TextView) findViewById(R.id.tv_no_record);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        backupButtonView.setOnClickListener(this);
        bypassButtonView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            title = getIntent().getStringExtra(extraTitleKey);
            currentTabDeviceType = getIntent().getIntExtra(extraTypeKey, -1);
            pn = getIntent().getStringExtra(extraPnKey);
            devcode = getIntent().getStringExtra(extraDevcodeKey);
            devaddr = getIntent().getStringExtra(extraDevaddrKey);
            sn = getIntent().getStringExtra(extraSnKey);
        }

        // The locale index is used directly as an index into Language.values(), so it must lie
        // within that enum's range or this throws.
        i18nLanguage = Language.values()[LocaleUtil.currentLocaleIndex()].toString();

        titleView.setText(title);
        // Stays hidden until populateList finds two groups worth switching between.
        titleBarLayout.setVisibility(View.GONE);
        // For type 3 the same two buttons switch between AC and DC PV readings. Backup (tab 2)
        // becomes AC and bypass (tab 1) becomes DC, matching the id prefixes that populateList
        // filters on.
        if (currentTabDeviceType == 3) {
            backupButtonView.setText(R.string.pv_ac);
            bypassButtonView.setText(R.string.pv_dc);
        }
        // The adapter holds the same items instance that populateList clears and refills. The list
        // must therefore be changed in place, never replaced, and notifyDataSetChanged must be
        // called afterwards.
        adapter = new EnergyDataAdapter(this, this, items);

        listView.setAdapter(adapter);

        DialogUtil.showDialog(loadingDialog);
        showUpdateDialog();
    }

    void showUpdateDialog() {
        String url = ApiClient.buildPublicUrl(
                this,
                CryptoUtil.format("&action=querySPDeviceLastData&pn=%s&devcode=%s&devaddr=%s&sn=%s&i18n=%s",
                        pn, devcode, devaddr, sn, i18nLanguage));
        // The request is tagged with this activity so onDestroy can cancel it if the screen closes
        // before the response arrives.
        OkHttpUtils.get().url(url).tag(this).build().execute(new DeviceDetailPagerCallback(this));

    }

    @Override
    protected void onDestroy() {
        // Drops anything still queued on the handler, so nothing posted earlier runs against a
        // finished activity.
        handler.removeCallbacksAndMessages(null);
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else {

            if (v == backupButtonView) {
                // 选中桥下电源
                currentTab = 2;
                backupButtonView.setBackgroundResource(R.drawable.ab_transparent_light_holo);
                bypassButtonView.setBackgroundDrawable(null);
                // energyData may still be null if no response has arrived yet; populateList then
                // only clears items and the list shows empty.
                populateList(currentTabDeviceType, energyData);
                adapter.notifyDataSetChanged();
            }
            if (v == bypassButtonView) {
                currentTab = 1;
                bypassButtonView.setBackgroundResource(R.drawable.ab_transparent_light_holo);
                backupButtonView.setBackgroundDrawable(null);
                populateList(currentTabDeviceType, energyData);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears items first, so a null register or a missing group leaves an empty list rather than
     * stale rows. Branches are keyed on deviceType: 0 uses by_ and bc_, 1 uses gd_, 2 uses bt_, 3
     * uses pv_ split by id prefix, and 4 uses sy_.
     */
    void populateList(int deviceType, EnergySystemDataBean register) {
        items.clear();
        if (register == null || register.pars == null)
            return;

        if (deviceType == 0) {
            List<DataItem> by = register.pars.by_;
            List<DataItem> bc = register.pars.bc_;

            // When both groups are present, the bar is shown and only the group for currentTab is
            // listed. With one group or none, both are merged and the bar is hidden, since there
            // would be nothing to switch to.
            if (by != null && bc != null) {
                // 如果by bc都存在
                titleBarLayout.setVisibility(View.VISIBLE);
                if (bc != null && currentTab == 2) {
                    // 选中桥下电源
                    items.addAll(bc);
                }
                if (by != null && currentTab == 1) {
                    items.addAll(by);
                }
            } else {
                // 只存在其中一个或者都不存在时合并显示
                titleBarLayout.setVisibility(View.GONE);
                if (bc != null) {
                    items.addAll(bc);
                }
                if (by != null) {
                    items.addAll(by);
                }
            }

        }

        if (deviceType == 2) {
            if (register.pars.bt_ == null)
                return;
            items.addAll(register.pars.bt_);
        }

        if (deviceType == 3) {
            if (register.pars.pv_ == null)
                return;
            List<DataItem> pvs = register.pars.pv_;
            List<DataItem> dcPvs = new ArrayList<>();
            List<DataItem> acPvs = new ArrayList<>();
            // An item whose id is null or matches neither prefix goes into neither list, but it
            // can still appear through the fallback below.
            for (DataItem item : pvs) {
                if (item.id != null && item.id.startsWith("pv_ac")) {
                    acPvs.add(item);
                }
                if (item.id != null && item.id.startsWith("pv_dc")) {
                    dcPvs.add(item);
                }
            }
            if (currentTab == 2) {
                items.addAll(acPvs);
            }
            if (currentTab == 1) {
                items.addAll(dcPvs);
            }
            // If the chosen tab's group is empty, every pv_ item is listed instead. For example,
            // with ids pv_dc_a and pv_dc_b and tab 2 selected, acPvs is empty, so both items show
            // and the bar is hidden because only one group exists.
            if (items.size() == 0) {
                items.addAll(pvs);
            }
            if (acPvs.size() != 0 && dcPvs.size() != 0) {
                titleBarLayout.setVisibility(View.VISIBLE);
            } else {
                titleBarLayout.setVisibility(View.GONE);
            }
        }

        if (deviceType == 1) {
            if (register.pars.gd_ == null)
                return;
            items.addAll(register.pars.gd_);
        }

        if (deviceType == 4 && register.pars.sy_ != null) {
            items.addAll(register.pars.sy_);
        }
    }
}
