/*
 * Builds the yearly energy chart for the data fragment from the server's peryear entries. A
 * response is used only when its id matches fragment.requestId. clearEnergyData runs first, lists
 * of one to three years are padded with zero-valued earlier years, and then every entry is
 * appended as a float value plus a year label before the chart is redrawn. The loading dialog is
 * closed in onAfter, and server errors show a message dialog.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.EveryYearBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;

import java.text.ParseException;

import okhttp3.Call;

class EveryYearCallback extends ServerJsonGenericsCallback<EveryYearBean> {
    final DataFragment fragment;

    EveryYearCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    public void updateEveryYear(EveryYearBean bean, int id) {
        if (id == fragment.requestId) {
            fragment.clearEnergyData();
            // With one to three years, zero-valued earlier years are prepended. For example,
            // with only 2021 the list becomes 2018, 2019, 2020, 2021. An empty list stays empty.
            if (bean.peryear.size() < 4 && !bean.peryear.isEmpty()) {
                String label = bean.peryear.get(0).ts;

                int amountTime = bean.peryear.size();

                try {
                    // The reference year is the first entry's ts cut down to its year, so
                    // 2021-06-01 00:00:00 gives 2021.
                    String orgTimeStr = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "yyyy", label);   //获取第一条数据的年份
                    int refTime = Integer.parseInt(orgTimeStr);

                    //循环插入对象
                    for (int n = 1; n < 4 - amountTime + 1; n++) {
                        EveryYearBean.Peryear peryear = new EveryYearBean().new Peryear();

                        String time = String.valueOf(refTime - n);
                        // Padded entries get a full timestamp rebuilt from the year. This lets the
                        // label loop below parse them with the same pattern it uses for server
                        // entries.
                        label = DateUtil.convertDateFormat("yyyy", "yyyy-MM-dd HH:mm:ss", time);
                        peryear.ts = label;    //ts值是后推n年的时间
                        bean.peryear.add(0, peryear);  //把对象插入bean
                        peryear.val = "0.000";      //值默认为0
                    }
                } catch (ParseException e) {
                    // On a parse failure the padding stops, and the years already inserted stay in
                    // the list.
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < bean.peryear.size(); ++i) {
                String energyStr = EnergyFormatter.trimToOneDecimal(bean.peryear.get(i).val);
                String label = bean.peryear.get(i).ts;
                float val = Float.parseFloat(energyStr);

                fragment.energyValues.add(val);
                try {
                    // Unlike the other energy callbacks, the label here is always the year,
                    // whatever fragment.period is. A ts that fails to parse stays raw.
                    label = DateUtil.convertDateFormat("yyyy-MM-dd HH:mm:ss", "yyyy", bean.peryear.get(i).ts);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                fragment.energyLabels.add(label);
            }
            fragment.showEnergyChart(fragment.energyType);
        }
    }

    @Override
    public void onServerRspSuccess(EveryYearBean response, int id) {
        this.updateEveryYear(response, id);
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
