/*
 * Feeds the perday entries of a server response into the data fragment's value and label lists and
 * redraws the energy chart. A response counts only when its id equals fragment.requestId, so
 * replies to superseded requests change nothing. clearEnergyData runs before the entries are
 * appended in order. onAfter closes the loading dialog, and server errors appear in a message
 * dialog.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.EverydayBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;

import java.text.ParseException;

import okhttp3.Call;

class EverydayCallback extends ServerJsonGenericsCallback<EverydayBean> {
    final DataFragment fragment;

    EverydayCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    public void updateEveryday(EverydayBean bean, int id) {
        if (id == fragment.requestId) {
            fragment.clearEnergyData();
            for (int i = 0; i < bean.perday.size(); ++i) {
                String energyStr = EnergyFormatter.trimToOneDecimal(bean.perday.get(i).val);
                String label = bean.perday.get(i).ts;
                // val must parse as a float once formatted. Otherwise the exception leaves the
                // method with some entries already added.
                float val = Float.parseFloat(energyStr);

                fragment.energyValues.add(val);
                // Labels come from the ts timestamp: the day of month for period 0 or 1, the month
                // for 2 and the year for 3. For example, 2021-03-15 00:00:00 with period 2 becomes
                // 03. Any other period, or an unparsable ts, keeps the raw text.
                switch (fragment.period) {
                    case 0:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "dd", bean.perday.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "dd", bean.perday.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "MM", bean.perday.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "yyyy", bean.perday.get(i).ts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                fragment.energyLabels.add(label);
            }
            // Redrawing happens inside the id check, so only the current request repaints the
            // chart.
            fragment.showEnergyChart(fragment.energyType);
        }
    }

    @Override
    public void onServerRspSuccess(EverydayBean response, int id) {
        this.updateEveryday(response, id);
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
