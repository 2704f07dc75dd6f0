/*
 * Converts the permonth entries of a server response into the data fragment's value and label
 * lists, then redraws the energy chart. Only a response whose id matches fragment.requestId is
 * used, and clearEnergyData runs before anything is appended. The loading dialog is closed in
 * onAfter. Server errors are shown in a message dialog, while transport errors are not acted on.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.EveryMonthBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;

import java.text.ParseException;

import okhttp3.Call;

class EveryMonthCallback extends ServerJsonGenericsCallback<EveryMonthBean> {
    final DataFragment fragment;

    EveryMonthCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    public void updateEveryMonth(EveryMonthBean bean, int id) {
        if (id == fragment.requestId) {
            fragment.clearEnergyData();
            for (int i = 0; i < bean.permonth.size(); ++i) {
                String energyStr = EnergyFormatter.trimToOneDecimal(bean.permonth.get(i).val);
                String label = bean.permonth.get(i).ts;
                // A val that does not parse as a float after formatting throws out of the loop,
                // leaving the lists partly filled.
                float val = Float.parseFloat(energyStr);

                fragment.energyValues.add(val);
                // ts is a full timestamp. Periods 0 and 1 take the day, 2 the month and 3 the
                // year, so 2021-03-15 08:00:00 becomes 15 in period 0. Any other period, or a ts
                // that fails to parse, keeps the raw ts as the label.
                switch (fragment.period) {
                    case 0:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "dd", bean.permonth.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "dd", bean.permonth.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "MM", bean.permonth.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "yyyy", bean.permonth.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                fragment.energyLabels.add(label);
            }
            // The chart is redrawn only for a matching id, so a stale response leaves the current
            // chart as it is.
            fragment.showEnergyChart(fragment.energyType);
        }
    }

    @Override
    public void onServerRspSuccess(EveryMonthBean response, int id) {
        this.updateEveryMonth(response, id);
    }

    @Override
    public void onAfter(int id) {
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
