/*
 * Appends time-of-day power points from the server's detail entries to the data fragment's power
 * lists. When the request ends, it draws the power chart and closes the loading dialog. Entries
 * are added only for a response whose id equals fragment.requestId, and nothing here clears the
 * lists first. Server errors show a message dialog.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.SPOtherPowerBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;

import java.text.ParseException;

import okhttp3.Call;

class SpOtherPowerCallback extends ServerJsonGenericsCallback<SPOtherPowerBean> {
    final DataFragment fragment;

    SpOtherPowerCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    public void updateSpOtherPower(SPOtherPowerBean bean, int id) {
        if (fragment.requestId == id) {
            for (int i = 0; i < bean.detail.size(); ++i) {
                String energyStr = EnergyFormatter.trimToOneDecimal(bean.detail.get(i).val);
                String label = bean.detail.get(i).ts;
                // A val that does not parse as a float throws before anything is added, so the two
                // lists stay equal in length up to that entry.
                float val = Float.parseFloat(energyStr);

                try {
                    // Timestamps become HH:mm labels, so 2021-03-15 08:30:00 gives 08:30. An
                    // unparsable ts stays raw.
                    label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "HH:mm", bean.detail.get(i).ts);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fragment.powerLabels.add(label);
                fragment.powerValues.add(val);
            }
        }
    }

    @Override
    public void onServerRspSuccess(SPOtherPowerBean response, int id) {
        this.updateSpOtherPower(response, id);
    }

    @Override
    public void onAfter(int id) {
        fragment.showPowerChart(fragment.powerType);
        DialogUtil.dismissDialog(fragment.loadingDialog);
    }

    @Override
    public void onServerRspException(Rsp rsp, int id) {
        String errorMsg = ApiClient.getErrorMessage(fragment.getActivity(), rsp.err, rsp.desc);
        DialogUtil.showMessageDialog(fragment.getActivity(), errorMsg);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }
}
