/*
 * Loads energy-system data for the paged device detail screen and reloads it every minute. The
 * response, or null on a server error, is stored in the activity's energyData and shown for the
 * current tab's device type. onAfter refreshes the adapter, the update time and the empty view for
 * either outcome. Only a canceled request, noted in onError, stops the next refresh.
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

class      DeviceDetailPagerCallback
extends ServerJsonGenericsCallback<EnergySystemDataBean>
{

    final DeviceDetailPagerActivity activity;

    DeviceDetailPagerCallback(DeviceDetailPagerActivity activity) {this.activity = activity; }

    /** Set when onDestroy canceled this request, so no further refresh is queued. */
    private boolean canceled;

    @Override
    public void onServerRspException(Rsp rsp, int id) {
        ApiClient.getErrorMessage(activity, rsp.err, rsp.desc);
        // energyData is cleared so that data from an earlier response is not kept after a server
        // error.
        activity.energyData = null;
        activity.populateList(activity.currentTabDeviceType, null);
    }

    @Override
    public void onServerRspSuccess(EnergySystemDataBean response, int id)
    { onDataLoaded(response, id); }

    public void onDataLoaded(EnergySystemDataBean bean, int id)
    {
        activity.energyData = bean;
        activity.populateList(activity.currentTabDeviceType, bean);
    }

    @Override public void onError(okhttp3.Call call, Exception e, int id) {
        // An ordinary network failure sets the flag to false, so the next refresh is still queued.
        canceled = call.isCanceled();
    }

    @Override public void onAfter(int id)
    {
        super.onAfter(id);
        activity.adapter.notifyDataSetChanged();
        // The time shown is the device's local clock at completion.
        String lastRefreshTime = DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
        activity.updateTimeView.setText(activity.getString(R.string.data_update_time) + lastRefreshTime);
        // Zero rows hides the list behind the no-record view; any rows show the list again.
        if (activity.adapter.getCount() == 0) {
            activity.listView.setVisibility(View.GONE);
            activity.noRecordView.setVisibility(View.VISIBLE);
        } else {
            activity.listView.setVisibility(View.VISIBLE);
            activity.noRecordView.setVisibility(View.GONE);
        }
        // The next refresh is queued one minute (60000 ms) after every completed response that
        // was not canceled.
        if (!canceled) {
            activity.handler.postDelayed(new DeviceDetailPagerRefreshTask(this), 60000L);
        }
        DialogUtil.dismissDialog(activity.loadingDialog);
    }
}
