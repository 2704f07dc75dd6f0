/*
 * Settings menu that opens the field list screen for one device settings group. Each row's tap
 * picks a title from that row's label and a key prefix naming the group, then fetches the current
 * DeviceParam from the host activity. Nothing opens without a DeviceParam; a toast is shown
 * instead. The host is expected, but not required, to implement DeviceParamProvider.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calmeto.powerstorage.link.wifi.ToastHelper;
import com.calmeto.smartclient.ems.entity.DeviceParam;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseFragment;
import com.calmeto.smartclient.ems.ui.home.NicestDeviceCtrlFieldListActivity;
import com.calmeto.smartclient.ems.util.Logger;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView pvView;
    private TextView batteryView;
    private TextView loadView;
    private TextView gridView;
    private TextView controllerView;
    private TextView basicView;
    private TextView standardView;
    private TextView systemView;
    private DeviceParamProvider paramProvider;


    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_setting, null);
    }


    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.home_setting_title);
        pvView.setOnClickListener(this);
        batteryView.setOnClickListener(this);
        loadView.setOnClickListener(this);
        gridView.setOnClickListener(this);
        controllerView.setOnClickListener(this);
        basicView.setOnClickListener(this);
        standardView.setOnClickListener(this);
        systemView.setOnClickListener(this);
    }


    @Override
    protected void initViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        pvView = (TextView) v.findViewById(R.id.tv_setting_pv);
        batteryView = (TextView) v.findViewById(R.id.tv_setting_battery);
        loadView = (TextView) v.findViewById(R.id.tv_setting_load);
        gridView = (TextView) v.findViewById(R.id.tv_setting_grid);
        controllerView = (TextView) v.findViewById(R.id.tv_setting_controller);
        basicView = (TextView) v.findViewById(R.id.tv_setting_basic);
        standardView = (TextView) v.findViewById(R.id.tv_setting_standard);
        systemView = (TextView) v.findViewById(R.id.tv_setting_sys);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike HomeFragment, a host without the interface is only logged, leaving paramProvider
        // null so every tap later ends with the empty-collector toast.
        if (activity instanceof DeviceParamProvider) {
            paramProvider = (DeviceParamProvider) activity;
        } else {
            Logger.error("seems like activity not imp DeviceParamProvider?");
        }
    }


    @Override
    public void onClick(View v) {
        // Title and prefix stay empty if the clicked view matches none of the eight rows.
        String title = "";
        String prefix = "";

        if (v == pvView) {
            title = pvView.getText().toString();
            prefix = "pvs_";
        }
        if (v == batteryView) {
            title = batteryView.getText().toString();
            prefix = "bat_";
        }
        if (v == loadView) {
            title = loadView.getText().toString();
            prefix = "los_";
        }
        if (v == gridView) {
            title = gridView.getText().toString();
            prefix = "grd_";
        }
        // The controller group uses "bat_cts_" and the standard group "grd_std_", so these
        // prefixes extend the plain battery and grid prefixes.
        if (v == controllerView) {
            title = controllerView.getText().toString();
            prefix = "bat_cts_";
        }
        if (v == basicView) {
            title = basicView.getText().toString();
            prefix = "bse_";
        }
        if (v == standardView) {
            title = standardView.getText().toString();
            prefix = "grd_std_";
        }
        if (v == systemView) {
            title = systemView.getText().toString();
            prefix = "sys_";
        }
        // The device parameters are read fresh on each tap, so the latest device chosen in the
        // host activity is used.
        DeviceParam deviceParam = null;

        if (paramProvider != null) {
            deviceParam = paramProvider.getDeviceParam();
        }

        // A null provider and a provider returning null are treated alike: a toast and no
        // navigation.
        if (deviceParam == null) {
            ToastHelper.showToast(getActivity(), R.string.collector_empty);
            return;
        }
        Intent intent = new Intent(getActivity(), NicestDeviceCtrlFieldListActivity.class);
        // The target screen gets the device parameters, the row's label as title and the group
        // prefix, all under its own extra keys.
        intent.putExtra(NicestDeviceCtrlFieldListActivity.extraDeviceParamKey, deviceParam);
        intent.putExtra(NicestDeviceCtrlFieldListActivity.extraSettingTitleKey, title);
        intent.putExtra(NicestDeviceCtrlFieldListActivity.extraSettingPrefixKey, prefix);
        startActivity(intent);
    }
}
