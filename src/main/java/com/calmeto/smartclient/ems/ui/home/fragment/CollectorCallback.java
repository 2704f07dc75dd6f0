/*
 * Handles the datalogger list returned for the home screen and decides whether it can show a
 * single device. On success it checks, in order, for exactly one collector, exactly one device,
 * and a devcode that passes DevanagariChecker.isDevanagariChar. Only then does it store the
 * device, enable the home views and call loadDeviceParams. Both server outcomes first send null,
 * null, null to the fragment's deviceChangeListener.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.view.View;

import com.calmeto.smartclient.ems.entity.PlantDeviceViewBean.Collector;
import com.calmeto.smartclient.ems.entity.PlantDeviceViewBean.Device;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.CollectorJsonCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DevanagariChecker;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;

import java.util.List;

import okhttp3.Call;

class CollectorCallback extends CollectorJsonCallback {
    final HomeFragment fragment;

    CollectorCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAfter(int id) {
        // Closes the same fragment.loadingDialog that PlantQueryCallback leaves open once a plant
        // is found.
        DialogUtil.dismissDialog(fragment.loadingDialog);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onServerRspSuccess(List<Collector> dataloggers, int id) {
        // Clears the earlier selection for listeners before validating; if a check below fails,
        // they are left with nulls.
        if (fragment.deviceChangeListener != null) {
            fragment.deviceChangeListener.onDeviceChanged(null, null, null);
        }
        // Exactly one collector is accepted; an empty list or two dataloggers both show the count
        // message and set no fragment field.
        if (dataloggers.size() != 1) {
            DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.home_error_datalogger_count));
        } else {
            // selectedCollector is stored before the device checks, so it stays set even when its
            // device list is then rejected.
            fragment.selectedCollector = dataloggers.get(0);
            List<Device> devices = fragment.selectedCollector.device;
            if (devices == null || devices.size() == 0) {
                DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.home_error_no_device));
            } else if (devices.size() > 1) {
                DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.home_error_multiple_device));
            } else {
                Device device = devices.get(0);
                if (!DevanagariChecker.isDevanagariChar(device.devcode)) {
                    DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.home_error_not_ems));
                } else {
                    // selectedDevice is set only here, after all three checks pass, and listeners
                    // now get plant, collector and device together.
                    fragment.selectedDevice = device;
                    if (fragment.deviceChangeListener != null)
                        fragment.deviceChangeListener.onDeviceChanged(fragment.selectedPlant,
                                fragment.selectedCollector, device);
                    // The reverse of the code 257 branch below.
                    fragment.contentContainer.setVisibility(View.VISIBLE);
                    fragment.addDataloggerView.setVisibility(View.GONE);
                    fragment.loadIcon.setEnabled(true);
                    fragment.batteryIcon.setEnabled(true);
                    fragment.pvIcon.setEnabled(true);
                    fragment.gridIcon.setEnabled(true);
                    fragment.controllerIcon.setEnabled(true);
                    fragment.warningView.setVisibility(View.VISIBLE);
                    fragment.pnView.setVisibility(View.VISIBLE);
                    fragment.pnView.setText(fragment.selectedCollector.pn);
                    // Parameter loading starts last, after the device is stored and the icons are
                    // enabled.
                    fragment.loadDeviceParams();
                }
            }
        }
    }

    @Override
    public void onServerRspException(Rsp error, int id) {
        if (fragment.deviceChangeListener != null) {
            fragment.deviceChangeListener.onDeviceChanged(null, null, null);
        }
        // Each listed code shows a dialog with its own string; any other code becomes a long toast
        // from ApiClient.getErrorMessage.
        switch (error.err) {
            case 6:
                DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.error_param));
                break;
            case 11:
                DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.error_no_permission));
                break;
            case 257:
                DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.error_datalogger_not_found));
                // Only this code also swaps the screen back to the add-datalogger prompt.
                fragment.addDataloggerView.setVisibility(View.VISIBLE);
                fragment.contentContainer.setVisibility(View.GONE);
                break;
            case 258:
                DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.error_device_not_found));
                break;
            case 260:
                DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.error_plant_not_found));
                break;
            default:
                ToastUtil.showLongToast(fragment.getActivity(), ApiClient.getErrorMessage(fragment.getActivity(), error.err, error.desc));
                break;
        }
    }
}
