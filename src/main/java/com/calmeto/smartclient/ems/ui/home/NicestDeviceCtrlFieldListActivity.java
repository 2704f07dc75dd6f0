/*
 * Lists the controllable fields of one device and opens a single-field editor when one is tapped.
 * initData reads a title, a DeviceParam and a setting prefix from the intent, binds the fields
 * list to a DeviceCtrlFieldAdapter and requests the field list, whose response goes to
 * DeviceCtrlFieldListCallback. matchesPrefix decides whether a field id belongs to a given setting
 * prefix.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.DeviceCtrlFieldBean;
import com.calmeto.smartclient.ems.entity.DeviceParam;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.LocaleUtil;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.ui.home.adapter.DeviceCtrlFieldAdapter;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class NicestDeviceCtrlFieldListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public static final String extraSettingTitleKey = NicestDeviceCtrlFieldListActivity.class.getName()
            + ".EXTRA_SETTING_TITLE";
    public static final String extraDeviceParamKey = NicestDeviceCtrlFieldListActivity.class.getName()
            + ".EXTRA_DEVICE_PARAM";
    public static final String extraSettingPrefixKey = NicestDeviceCtrlFieldListActivity.class.getName()
            + ".EXTRA_SETTING_PREFIX";
    private TextView titleView;
    private String title;
    private View backView;
    TextView noRecordView;
    ListView fieldListView;
    DeviceCtrlFieldAdapter adapter;
    private DeviceParam deviceParam;
    String settingPrefix;
    /**
     * Shared with the adapter and indexed by position in onItemClick, so it must stay in the same
     * order as the rows shown.
     */
    List<DeviceCtrlFieldBean> fields = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_ctrl_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = findViewById(R.id.rl_back);
        noRecordView = (TextView) findViewById(R.id.tv_no_record);
        fieldListView = (ListView) findViewById(R.id.lv_device_ctrl_field);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        fieldListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(extraSettingTitleKey);
            deviceParam = (DeviceParam) intent.getParcelableExtra(extraDeviceParamKey);
            settingPrefix = intent.getStringExtra(extraSettingPrefixKey);
        }
        titleView.setText(title);
        adapter = new DeviceCtrlFieldAdapter(fields, this);
        fieldListView.setAdapter(adapter);
        showUpdateDialog();
    }

    private void showUpdateDialog() {
        // Without a DeviceParam no request is sent, and the list stays empty.
        if (deviceParam != null) {
            String i18Language = LocaleUtil.currentLocaleName();
            String url = ApiClient.buildPublicUrl(
                    this, CryptoUtil.format(
                            "&action=webQueryDeviceCtrlField&pn=%s&devcode=%s&devaddr=%s&sn=%s&i18n=%s",
                            deviceParam.getPn(), deviceParam.getDevcode(), deviceParam.getDevaddr(), deviceParam.getSn(), i18Language));
            OkHttpUtils.get().url(url).tag(this).build().execute(new DeviceCtrlFieldListCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        // Only backView is registered with this listener, so any click that arrives here means
        // back.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged field-list request so its callback does not run after the screen is
        // gone.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Returns false for a null prefix; otherwise litem must be non-null. The prefixes "bat_" and
     * "grd_" exclude the sub-prefixes bat_cts_ and grd_std_: with "bat_", bat_volt matches but
     * bat_cts_mode does not. Any other prefix is a plain startsWith.
     */
    boolean matchesPrefix(String litem, String settingPrefix) {
        boolean ret = false;
        if (settingPrefix != null) {
            if (settingPrefix.equals("bat_")) {
                if (litem.startsWith(settingPrefix) && !litem.startsWith("bat_cts_"))
                    ret = true;
            } else if (settingPrefix.equals("grd_")) {
                if (litem.startsWith(settingPrefix) && !litem.startsWith("grd_std_"))
                    ret = true;
            } else {
                ret = litem.startsWith(settingPrefix);
            }
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//        跳转到单个属性设置
        DeviceCtrlFieldBean field = fields.get(position);
        Intent intent = new Intent(this, DeviceCtrlSingleFieldAct.class);
        // The field is passed under a literal key, while the device param uses the target's
        // constant; both keys must match what DeviceCtrlSingleFieldAct reads.
        intent.putExtra("com.calmeto.DeviceCtrlSingleFieldAct.EXTRA_FIELD", field);
        intent.putExtra(DeviceCtrlSingleFieldAct.EXTRA_DEVICE_PARAM, deviceParam);
        startActivity(intent);
    }
}
