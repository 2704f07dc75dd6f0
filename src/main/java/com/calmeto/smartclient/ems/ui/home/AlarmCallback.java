package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.entity.DeviceWarningBean;
import com.calmeto.smartclient.ems.entity.PlantsWarningBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.util.DialogUtil;

import java.util.List;

import okhttp3.aw;

/**
 * Fills the paged alarm list. Pages hold 10 items.
 */
class      AlarmCallback
extends ServerJsonGenericsCallback
{

    final AlarmActivity activity;

    AlarmCallback(AlarmActivity activity) { this.activity = activity; }

    @Override
    public void onServerRspSuccess(Object thatThingITBeCasting, int imageId)
    {
        showWarnings((PlantsWarningBean) thatThingITBeCasting, imageId);
    }

    public void showWarnings(PlantsWarningBean bean, int id)
    {
        activity.totalCount = bean.total;
        // Loading more is enabled only when the total exceeds one page of 10.
        if (activity.totalCount > 10)
        {
            activity.listView.setPullLoadEnable(true);
        }

        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
        List<DeviceWarningBean> warnings = bean.warning;
        // Page 0 replaces the list and shows it; later pages are appended.
        if (bean.page == 0) {
            activity.alarmList.clear();
            activity.listContainer.setVisibility(View.VISIBLE);
            activity.noAlarmView.setVisibility(View.GONE);
        }

        activity.alarmList.addAll(warnings);
        activity.listView.setPullRefreshEnable(true);
        activity.adapter.notifyDataSetChanged();
        // With page 2 (0-based) and total 25, (2+1)*10 = 30 >= 25, so no further pages can load.
        if ((activity.page + 1) * 10 >= activity.totalCount) {
            activity.listView.setPullLoadEnable(false);
        }

        activity.adapter.notifyDataSetChanged();
    }

    @Override public void onBefore(aw request, int id)
    {
        DialogUtil.showDialog(this.activity.loadingDialog);
    }

    /**
     * Runs after success or failure: hides the loader and rechecks the last-page condition.
     */
    @Override public void onAfter(int id)
    {
        DialogUtil.dismissDialog(this.activity.loadingDialog);
        if ((activity.page + 1) * 10 >= activity.totalCount) {
            activity.listView.setPullLoadEnable(false);
        }
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(okhttp3.g call, Exception e, int id)
    {

    }


    @Override
    public void onServerRspException(Rsp rsp, int id)
    {
        // A server error on the first page shows the empty view. On later pages, the already
        // loaded items stay visible.
        if (activity.page == 0) {
            activity.noAlarmView.setVisibility(View.VISIBLE);
            activity.listContainer.setVisibility(View.GONE);
        }
        activity.listView.setPullLoadEnable(false);
        activity.listView.setPullRefreshEnable(false);
        activity.adapter.notifyDataSetChanged();
    }
}
