/*
 * Feeds pages of plant warnings into the alarm screen's pull-to-refresh list. A successful
 * response records the total and appends its rows, first clearing the list when the response is
 * page 0. Load-more is switched off once the activity's pageNum, at 10 rows a page, covers the
 * total. The loading dialog is shown before each request and dismissed after it. A network error
 * steps pageNum back, and a server error on the first page swaps the list for the no-alarm view.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.entity.DeviceWarningBean;
import com.calmeto.smartclient.ems.entity.PlantsWarningBean;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;

import java.util.List;

import okhttp3.Request;

class      AlarmCallback
extends ServerJsonGenericsCallback<PlantsWarningBean>
{

    final AlarmActivity activity;

    AlarmCallback(AlarmActivity activity) { this.activity = activity; }

    @Override
    public void onServerRspSuccess(PlantsWarningBean response, int id)
    {
        showWarnings(response, id);
    }

    public void showWarnings(PlantsWarningBean bean, int id)
    {
        activity.totalCount = bean.total;
        // Load-more is switched on only when more than 10 warnings exist; the page check further
        // down can switch it off again.
        if (activity.totalCount > 10)
        {
            activity.listView.setPullLoadEnable(true);
        }

        // Both indicators are stopped, whichever gesture started the request.
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
        List<DeviceWarningBean> warnings = bean.warning;
        // The response's own page number decides the reset, so a first page drops the old rows and
        // brings the list back in place of the empty view.
        if (bean.page == 0) {
            activity.itemList.clear();
            activity.listLayout.setVisibility(View.VISIBLE);
            activity.noAlarmTv.setVisibility(View.GONE);
        }

        activity.itemList.addAll(warnings);
        activity.listView.setPullRefreshEnable(true);
        activity.adapter.notifyDataSetChanged();
        // With 10 rows a page, pageNum 2 covers (2 + 1) * 10 = 30 rows. A total of 25 stops
        // further loading, while a total of 31 keeps it on.
        if ((activity.pageNum + 1) * 10 >= activity.totalCount) {
            activity.listView.setPullLoadEnable(false);
        }

        activity.adapter.notifyDataSetChanged();
    }

    @Override public void onBefore(Request request, int id)
    {
        DialogUtil.showDialog(this.activity.loadingDialog);
    }

    @Override public void onAfter(int id)
    {
        DialogUtil.dismissDialog(this.activity.loadingDialog);
        // The last-page check runs again after every request, including failed ones, so the
        // load-more state matches totalCount either way.
        if ((activity.pageNum + 1) * 10 >= activity.totalCount) {
            activity.listView.setPullLoadEnable(false);
        }
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * A failed page is asked for again by the next load-more, so the page count steps back.
     */
    @Override
    public void onError(okhttp3.Call call, Exception e, int id)
    {
        if (activity.pageNum > 0) {
            activity.pageNum--;
        }
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
        // A request canceled when the screen closes is no network error.
        if (!call.isCanceled()) {
            ToastUtil.showShortToast(activity, activity.getString(R.string.error_network));
        }
    }


    @Override
    public void onServerRspException(Rsp rsp, int id)
    {
        // Only a failure on the first page hides the list; a failure on a later page keeps the
        // rows already shown.
        if (activity.pageNum == 0) {
            activity.noAlarmTv.setVisibility(View.VISIBLE);
            activity.listLayout.setVisibility(View.GONE);
        }
        activity.listView.setPullLoadEnable(false);
        activity.listView.setPullRefreshEnable(false);
        activity.adapter.notifyDataSetChanged();
    }
}
