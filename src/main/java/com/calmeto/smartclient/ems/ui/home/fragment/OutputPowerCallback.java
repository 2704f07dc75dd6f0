/*
 * Refills the data fragment's power labels and values from time-stamped output power entries, then
 * draws the power chart with its fill enabled. The lists are cleared and refilled only when the
 * response id matches fragment.requestId. onAfter then draws whatever the lists hold, using the
 * pv_power caption and the kW unit. Server and transport errors are ignored here.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.OutputPowerBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;
import com.calmeto.smartclient.ems.util.Logger;

import okhttp3.Call;

class OutputPowerCallback extends ServerJsonGenericsCallback<OutputPowerBean> {
    final DataFragment fragment;

    OutputPowerCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    public void updateOutputPower(OutputPowerBean bean, int id) {
        if (id == fragment.requestId) {
            fragment.powerLabels.clear();
            fragment.powerValues.clear();
            for (OutputPowerBean.DataDetailItem item : bean.outputPower) {
                String powerStr = EnergyFormatter.trimToOneDecimal(item.val);
                String label = item.ts;
                // Any date or number error is logged, and the entry is still added with value 0.
                // The label stays the raw ts only when the date was the part that failed. Both
                // lists therefore stay the same length.
                float val = 0f;
                try {
                    label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "HH:mm", label);
                    val = Float.parseFloat(powerStr);
                } catch (Exception e) {
                    Logger.error("date parse error or number format error", e);
                }
                fragment.powerLabels.add(label);
                fragment.powerValues.add(val);
            }
        }
    }

    @Override
    public void onServerRspSuccess(OutputPowerBean response, int id) {
        this.updateOutputPower(response, id);
    }

    @Override
    public void onAfter(int id) {
        fragment.powerChart.showData(fragment.powerLabels, fragment.powerValues, fragment.getString(R.string.pv_power), "kW", fragment.powerType);
        fragment.powerChart.setDrawFilled(true);
    }

    @Override
    public void onServerRspException(Rsp e, int id) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }
}
