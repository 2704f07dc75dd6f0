/*
 * Loads a device's data for the detail screen and keeps reloading it. The activity's items for the
 * current detail type are filled from the response on success, or with null on a server error.
 * onAfter then redraws the list for either outcome and schedules a DeviceDetailRefreshTask that
 * starts the next load. The flag set in onError and read in onAfter is the only thing that breaks
 * this chain.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.entity.EnergySystemDataBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;

import java.util.Calendar;

class DeviceDetailCallback
extends ServerJsonGenericsCallback<EnergySystemDataBean> {

    final DeviceDetailActivity activity;

    DeviceDetailCallback(DeviceDetailActivity activity) {this.activity = activity;}

    /** Set when onDestroy canceled this request, so no further reload is queued. */
    private boolean canceled;

    @Override
    public void onServerRspException(Rsp rsp, int id) {
        ApiClient.getErrorMessage(activity, rsp.err, rsp.desc);
        // The same fillItems path is taken with a null bean, so the list is rebuilt for the
        // current detail type even when the server reports an error.
        activity.fillItems(activity.detailType, null);
    }

    @Override
    public void onServerRspSuccess(EnergySystemDataBean response, int id)
    { onDataLoaded(response, id); }

    public void onDataLoaded(EnergySystemDataBean bean, int id) { activity.fillItems(activity.detailType, bean); }

    @Override public void onError(okhttp3.Call call, Exception e, int id) {
        // A plain network failure leaves the flag false, so reloading goes on after a dropped
        // connection.
        canceled = call.isCanceled();
    }

    /**
     * Runs after success or error alike. It stamps the refresh time, toggles the empty view (8
     * GONE, 0 VISIBLE) and, unless the request was canceled, queues the next reload.
     */
    @Override public void onAfter(int id)
    {
        super.onAfter(id);
        activity.adapter.notifyDataSetChanged();
        // The stamp is the device's local clock when the response finished, not a time sent by the
        // server.
        String updateTime = DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
        activity.updateTimeTv.setText(activity.getString(R.string.data_update_time) + updateTime);
        // A count of 0 swaps the list for the no-record text, and any rows bring the list back.
        if (activity.adapter.getCount() == 0) {
            activity.listView.setVisibility(View.GONE);
            activity.noRecordTv.setVisibility(View.VISIBLE);
        } else {
            activity.listView.setVisibility(View.VISIBLE);
            activity.noRecordTv.setVisibility(View.GONE);
        }

        if (!canceled) {
            // The task keeps this callback, and through it the activity, referenced until it runs
            // on the activity's handler.
            activity.handler.postDelayed(new DeviceDetailRefreshTask(this), 60000L);
        }
        DialogUtil.dismissDialog(activity.loadingDialog);
    }

}
