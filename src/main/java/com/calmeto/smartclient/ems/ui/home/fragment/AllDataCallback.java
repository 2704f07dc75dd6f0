/*
 * Turns a server list of time-stamped energy totals into parallel value and label lists on the
 * data fragment. When the request ends, it draws the energy chart and closes the loading dialog. A
 * response is used only when its id equals fragment.requestId, so a reply to an older request
 * leaves the lists alone. In year mode, short lists are first padded with zero-valued years.
 * Server errors show a message dialog.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.AlldataBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;

import java.text.ParseException;

import okhttp3.Call;

class AllDataCallback extends ServerJsonGenericsCallback<AlldataBean> {
    final DataFragment fragment;

    AllDataCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Entries are appended in list order, so label i always belongs to value i. This method does
     * not clear either list.
     */
    public void updateAllData(AlldataBean bean, int id) {
        if (fragment.requestId == id) {
            // In year mode, one to three entries are padded with earlier zero-valued years. For
            // example, 2021 alone becomes 2018 to 2021. An empty list stays empty.
            if (fragment.period == 3 && bean.option.size() < 4 && !bean.option.isEmpty()) {
                // The first entry's gts is the reference year, so it must be a plain year such as
                // 2021 for Integer.parseInt.
                String time = bean.option.get(0).gts;

                int amountTime = bean.option.size();

                try {
                    int refTime = Integer.parseInt(time);   //获取第一条数据的年份

                    //循环插入对象
                    for (int n = 1; n < 4 - amountTime + 1; n++) {
                        AlldataBean.Option option = new AlldataBean().new Option();

                        String gts = String.valueOf(refTime - n);
                        time = DateUtil.convertDateFormat("yyyy", "yyyy", gts);
                        option.gts = time;    //gts值是后推n年的gts
                        // Each new entry goes to index 0 while n grows, so the inserted years end
                        // up ascending ahead of the originals. val is set after the add, which
                        // still counts because the list holds the same object.
                        bean.option.add(0, option);  //把对象插入bean
                        option.val = "0.000";      //值默认为0
                    }
                } catch (ParseException e) {
                    // A parse failure stops the padding midway, and the entries inserted so far
                    // stay.
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < bean.option.size(); ++i) {
                String energyStr = EnergyFormatter.trimToOneDecimal(bean.option.get(i).val);
                String label = bean.option.get(i).gts;
                // Every val must parse as a float once formatted; a bad one throws out of this
                // method.
                float val = Float.parseFloat(energyStr);

                fragment.energyValues.add(val);
                // period picks the label pattern: 0 and 1 keep the day of month, 2 the month and 3
                // the year. Other periods and parse failures keep the raw gts. For example,
                // 2021-03-15 in period 0 is reformatted with pattern dd to 15.
                switch (fragment.period) {
                    case 0:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd", "dd", bean.option.get(i).gts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM-dd", "dd", bean.option.get(i).gts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            label = DateUtil.convertDateFormat("yyyy-MM", "MM", bean.option.get(i).gts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        try {
                            label = DateUtil.convertDateFormat("yyyy", "yyyy", bean.option.get(i).gts);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                fragment.energyLabels.add(label);
            }
        }
    }

    @Override
    public void onServerRspSuccess(AlldataBean response, int id) {
        this.updateAllData(response, id);
    }

    @Override
    public void onAfter(int id) {
        fragment.showEnergyChart(fragment.energyType);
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
