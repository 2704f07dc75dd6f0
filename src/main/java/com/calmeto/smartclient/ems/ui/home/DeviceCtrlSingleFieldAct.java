/*
 * Edits one control field of a device. The field definition and the device identifiers arrive as
 * parcelable extras, the current value is requested on open, and the setting button sends the
 * chosen value. A field with an item list is edited by picking from a list whose row positions map
 * into the parallel keys list; a field without one uses a free-text box. Both requests use the
 * device's pn, devcode, devaddr and sn plus the field id, are tagged with the activity, and are
 * cancelled in onDestroy.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.content.Intent;
import com.zhy.http.okhttp.OkHttpUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.DeviceCtrlFieldBean;
import com.calmeto.smartclient.ems.entity.DeviceCtrlFieldBean.KV;
import com.calmeto.smartclient.ems.entity.DeviceParam;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.LocaleUtil;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceCtrlSingleFieldAct extends BaseActivity implements View.OnClickListener {

    /**
     * Key for the DeviceParam parcel; the field parcel uses a separate literal key read in
     * initData.
     */
    public static final String EXTRA_DEVICE_PARAM = DeviceCtrlSingleFieldAct.class.getName()
            + ".EXTRA_DEVICE_PARAM";
    private View backView;
    private View settingLayout;
    ListView valueList;
    EditText valueEdit;
    private TextView unitView;

    private TextView titleView;
    private TextView settingView;

    private DeviceCtrlFieldBean fieldBean;
    private DeviceParam deviceParam;

    /**
     * keys and labels stay index-aligned: labels are shown in the list, and the checked row's
     * index picks the key that is sent.
     */
    private List<String> keys = new ArrayList<>();
    List<String> labels = new ArrayList<>();

    /**
     * Value sent by the ctrlDevice request; onClick sets it just before sending.
     */
    private String selectedValue = "";

    /**
     * Listeners are attached in initData instead, so the setting button is only wired once both
     * parcels are present.
     */
    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        valueList = (ListView) findViewById(R.id.lv_enum_field_vals);
        valueEdit = (EditText) findViewById(R.id.et_field_value);
        unitView = (TextView) findViewById(R.id.tv_field_unit);
        titleView = (TextView) findViewById(R.id.tv_title);
        settingLayout = findViewById(R.id.rl_setting);
        backView = findViewById(R.id.rl_back);
        settingView = findViewById(R.id.tv_setting);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_ctrl_single_field;
    }

    boolean hasItems;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Back is wired first, so the screen can still be closed when an early return below skips
        // the rest.
        backView.setOnClickListener(this);
        settingLayout.setVisibility(View.VISIBLE);
        settingView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent != null) {
            // The field parcel is read with a fixed literal key rather than one built from the
            // class name like EXTRA_DEVICE_PARAM, so senders must use this exact string.
            fieldBean = intent.getParcelableExtra("com.calmeto.DeviceCtrlSingleFieldAct.EXTRA_FIELD");
            if (fieldBean == null) {
                return;
            }
            titleView.setText(fieldBean.name);

            deviceParam = getIntent().getParcelableExtra(EXTRA_DEVICE_PARAM);
            if (deviceParam == null) {
                return;
            }
        }
        settingLayout.setOnClickListener(this);
        // A non-null item list selects list editing and hides the text box; otherwise only the
        // text box shows.
        hasItems = fieldBean.item != null;
        valueList.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        valueEdit.setVisibility(hasItems ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(fieldBean.unit)) {
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setText(fieldBean.unit);
        }

        // The hint is only set when present, leaving the layout's own hint otherwise.
        if (!TextUtils.isEmpty(fieldBean.hint)) {
            valueEdit.setHint(fieldBean.hint);
        }

        if (fieldBean.item != null) {
            for (KV kv : fieldBean.item) {
                String key = kv.key;
                String val = kv.val;
                keys.add(key);
                labels.add(val);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.item_single_choice_list, labels);
            valueList.setAdapter(adapter);
        }

        // Asks the server for the field's current value; DeviceCtrlValueCallback handles the
        // reply.
        queryControlValue();
    }

    /**
     * Sends the chosen value with the ctrlDevice action, and does nothing if the device parcel is
     * missing.
     */
    private void showUpdateDialog() {
        if (deviceParam != null) {
            String sign = CryptoUtil
                    .format("&action=ctrlDevice&pn=%s&devcode=%s&devaddr=%s&sn=%s&id=%s&val=%s",
                            deviceParam.getPn(), deviceParam.getDevcode(),
                            deviceParam.getDevaddr(), deviceParam.getSn(),
                            fieldBean.id, selectedValue);
            String url = ApiClient.buildPublicUrl(this, sign);
            OkHttpUtils.get().tag(this).url(url).build().execute(new DeviceCtrlCallback(this));
        }
    }

    final void queryControlValue() {
        if (deviceParam != null) {
            String sign = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&id=%s&i18n=%s",
                    "queryDeviceCtrlValue", deviceParam.getPn(),
                    deviceParam.getDevcode(), deviceParam.getDevaddr(),
                    deviceParam.getSn(), fieldBean.id, LocaleUtil.currentLocaleName());

            String url = ApiClient.buildPublicUrl(this, sign);
            OkHttpUtils.get().tag(this).url(url).build().execute(new DeviceCtrlValueCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == settingLayout) {
            if (fieldBean.item != null) {
                // Nothing checked gives INVALID_POSITION and no request; otherwise the row index
                // maps to its key. For example, with items {1: On, 0: Off} and Off checked, val=0
                // is sent.
                int selectedIndex = valueList.getCheckedItemPosition();
                if (selectedIndex == ListView.INVALID_POSITION) {
                    return;
                } else {
                    selectedValue = keys.get(selectedIndex);
                }
            } else {
                // Free text is trimmed, and a blank entry sends nothing.
                selectedValue = valueEdit.getText().toString().trim();
                if (TextUtils.isEmpty(selectedValue)) {
                    return;
                }
            }
            showUpdateDialog();
        } else if (v == backView) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

}
