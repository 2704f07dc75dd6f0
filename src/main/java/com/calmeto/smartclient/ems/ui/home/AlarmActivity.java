/*
 * Lists plant alarms for a chosen time range, ten per page. Each date option (today, yesterday,
 * this week, month or year, everything, or a range picked in a dialog) resets the list and the
 * page counter. It then stores the range in startTime and endTime, updates the range labels and
 * calls loadWarnings, which sends the query with AlarmCallback as handler. The refresh and
 * load-more hooks reuse the stored range, so every page of one listing covers the same dates. All
 * requests carry the activity as tag and are cancelled in onDestroy.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.os.Bundle;
import com.zhy.http.okhttp.OkHttpUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.DeviceWarningBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.LocaleUtil;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.ui.home.adapter.DeviceWarningAdapter;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.Logger;
import com.calmeto.smartclient.ems.view.popup.DateOptionPopup;
import com.calmeto.smartclient.ems.view.dialog.DateRangeDialog;
import com.calmeto.smartclient.xlistview.XListView;
import com.calmeto.smartclient.xlistview.XListViewListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 设备告警
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener, XListViewListener {

    private TextView titleTv;
    private View backLayout;
    private View timeLayout;


    TextView noAlarmTv;
    protected View listLayout;
    XListView listView;
    DeviceWarningAdapter adapter;

    TextView endTimeTv;
    TextView startTimeTv;
    Calendar startDateCalendar, endDateCalendar;
    /**
     * Formatted bounds of the current range; empty strings mean an unbounded total query.
     */
    String startTime = "", endTime = "";

    private DateOptionPopup datePopup;

    List<DeviceWarningBean> itemList = new ArrayList<>();

    int totalCount = 0;
    /**
     * Zero-based page index sent as the page parameter; page n covers items n*10 to n*10+9 because
     * pagesize is fixed at 10.
     */
    int pageNum = 0;

    private boolean canRefresh = true;
    private boolean canLoadMore = true;

    private boolean canAutoRefresh = true;

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleTv = findViewById(R.id.tv_title);
        backLayout = findViewById(R.id.rl_back);
        timeLayout = findViewById(R.id.ll_time_select);

        noAlarmTv = findViewById(R.id.tv_no_alarm);
        listLayout = findViewById(R.id.rl_alarm_list_container);
        listView = findViewById(R.id.xlv);

        startTimeTv = findViewById(R.id.tv_start_time);
        endTimeTv = findViewById(R.id.tv_end_time);

        findViewById(R.id.rl_left_arrow).setOnClickListener(new PrevDayClickListener(this));
        findViewById(R.id.rl_right_arrow).setOnClickListener(new NextDayClickListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleTv.setText(R.string.page_warning);
        listLayout.setVisibility(View.VISIBLE);
        noAlarmTv.setVisibility(View.GONE);

        adapter = new DeviceWarningAdapter(itemList, this);
        listView.setAdapter(adapter);
        // Both pull gestures start disabled, and each date selection disables load-more again.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        startDateCalendar = Calendar.getInstance();
        endDateCalendar = Calendar.getInstance();
        startTime = formatStartOfDay(startDateCalendar);
        endTime = formatEndOfDay(endDateCalendar);
        try {
            // Issues the first query, for today. A ParseException from the label conversion is
            // logged instead of crashing the screen; in that case no request is sent, because
            // loadWarnings comes after the conversion.
            selectToday();
        } catch (Exception e) {
            Logger.error("date parse error", e);
        }
    }

    /**
     * Builds one page request from the given bounds, the current pageNum and the language, so
     * callers must set pageNum before calling.
     */
    final void loadWarnings(String sDate, String eDate, boolean clear) {
            String lang = LocaleUtil.currentLocaleName();
            try {
                // Bounds contain a space and colons, so they are URL-encoded, and an empty bound
                // stays empty; if encoding throws, the error is logged and no request is sent.
                sDate = URLEncoder.encode(sDate, "UTF-8");
                eDate = URLEncoder.encode(eDate, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error("date encode error", e);
                return;
            }

            String param = CryptoUtil.format("&action=%s&i18n=%s&page=%s&pagesize=10&sdate=%s&edate=%s", "webQueryPlantsWarning", lang, pageNum, sDate, eDate);
            String url = ApiClient.buildPublicUrl(this, param);
            OkHttpUtils.get().url(url).tag(this).build().execute(new com.calmeto.smartclient.ems.ui.home.AlarmCallback(this));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0 with the stored range.
        pageNum = 0;
        loadWarnings(startTime, endTime, false);
    }

    @Override
    public void onLoadMore() {
        // The counter moves first, and the request is sent only if that page still has items. With
        // totalCount 25, pages 1 (10 < 25) and 2 (20 < 25) load, page 3 (30 < 25) does not, and
        // pageNum stays at 3.
        pageNum++;
        if (pageNum * 10 < totalCount) {
            loadWarnings(startTime, endTime, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();
        } else if (v == timeLayout) {
            showDatePopup(v);
        } else {
            try {
                handleDateOption(v);
            } catch (ParseException e) {
                Logger.error("click date label query warning error:", e);
            }
        }
    }

    String formatStartOfDay(Calendar calendar) {
        // Digits and colons in the pattern are copied literally, so the date fields are kept and
        // the time is always midnight, making the value the day's first second.
        return DateUtil.formatDate("yyyy-MM-dd 00:00:00", calendar.getTime());
    }

    String formatEndOfDay(Calendar calendar) {
        // The same literal approach with 23:59:59 makes the day's last second the upper bound.
        return DateUtil.formatDate("yyyy-MM-dd 23:59:59", calendar.getTime());
    }

    private void showDatePopup(View v){
        datePopup = new DateOptionPopup(this,this);
        datePopup.showAsDropDown(v);
    }

    private void dismissPopup(PopupWindow popup) {
        try {
            // Dismiss failures are ignored, so a popup that is already gone cannot stop the query
            // that follows.
            popup.dismiss();
        } catch (Exception e) {
        }
    }

    private void handleDateOption(View v) throws ParseException {
        // Marks and closes the popup before running the option; an id not matched below only
        // closes the popup and queries nothing.
        datePopup.markSelected(v);
        dismissPopup(datePopup);
        int id = v.getId();
        if (id == R.id.btn_today) {
            selectToday();
        } else if (id == R.id.btn_yesterday) {
            selectYesterday();
        } else if (id == R.id.btn_this_week) {
            selectThisWeek();
        } else if (id == R.id.btn_this_month) {
            selectThisMonth();
        } else if (id == R.id.btn_this_year) {
            selectThisYear();
        } else if (id == R.id.btn_total) {
            selectTotal();
        } else if (id == R.id.btn_date_range) {
            showDateRangeDialog();
        }
    }

    private void selectToday() throws ParseException {
        // Clears the rows, resets paging and disables load-more before querying, so stale alarms
        // from the previous range never mix with the new ones.
        itemList.clear();
        pageNum = 0;
        listView.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        startDateCalendar = Calendar.getInstance();
        endDateCalendar = Calendar.getInstance();
        startTime = formatStartOfDay(startDateCalendar);
        endTime = formatEndOfDay(endDateCalendar);
        totalMode = false;

        // Day selections show only one date label and hide the end label.
        startTimeTv.setText(DateUtil.convertDateFormat("yyyy-MM-dd hh:mm:ss", "yyyy/MM/dd", startTime));
        endTimeTv.setVisibility(View.GONE);

        loadWarnings(startTime, endTime, true);
    }

    private void selectYesterday() throws ParseException {
        itemList.clear();
        pageNum = 0;
        listView.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        startDateCalendar = Calendar.getInstance();
        endDateCalendar = Calendar.getInstance();
        // Both calendars step back one day, so the range runs from 00:00:00 to 23:59:59 of the
        // previous day.
        startDateCalendar.add(Calendar.DATE, -1);
        endDateCalendar.add(Calendar.DATE, -1);

        startTime = formatStartOfDay(startDateCalendar);
        endTime = formatEndOfDay(endDateCalendar);

        startTimeTv.setText(DateUtil.convertDateFormat("yyyy-MM-dd hh:mm:ss", "yyyy/MM/dd", startTime));
        endTimeTv.setVisibility(View.GONE);
        totalMode = false;

        loadWarnings(startTime, endTime, true);
    }

    private void selectThisWeek() {
        itemList.clear();
        pageNum = 0;
        listView.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        startDateCalendar = Calendar.getInstance();
        endDateCalendar = Calendar.getInstance();

        // Week bounds come from DateUtil and, like month and year, go through applyDateRange,
        // which shows both labels.
        startTime = DateUtil.getWeekStart(startDateCalendar);
        endTime = DateUtil.getWeekEnd(endDateCalendar);

        applyDateRange(startTime, endTime);
    }

    /**
     * Shows the start label and a dash-prefixed end label, then queries; any exception from the
     * label conversion is printed, and the query is then skipped.
     */
    void applyDateRange(String start, String end) {
        try {
            startTimeTv.setText(DateUtil.convertDateFormat("yyyy-MM-dd hh:mm:ss", "yyyy/MM/dd", start));
            endTimeTv.setVisibility(View.VISIBLE);
            endTimeTv.setText("-" + DateUtil.convertDateFormat("yyyy-MM-dd hh:mm:ss", "yyyy/MM/dd", end));
            totalMode = false;

            loadWarnings(start, end, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectThisMonth() {
        itemList.clear();
        pageNum = 0;
        listView.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        startTime = DateUtil.getMonthStart(Calendar.getInstance());
        endTime = DateUtil.getMonthEnd(Calendar.getInstance());

        applyDateRange(startTime, endTime);
    }

    private void selectThisYear() {
        itemList.clear();
        pageNum = 0;
        listView.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        startTime = DateUtil.getYearStart(Calendar.getInstance());
        endTime = DateUtil.getYearEnd(Calendar.getInstance());

        applyDateRange(startTime, endTime);
    }

    /**
     * True only after selectTotal; each dated selection sets it back to false.
     */
    boolean totalMode = false;

    /**
     * Empty start and end times send an open range, so a total query lists every alarm.
     */
    private void selectTotal() {
        itemList.clear();
        pageNum = 0;
        totalMode = true;
        startTime = "";
        endTime = "";
        listView.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();

        // The end label stays visible but empty, so only the total caption shows.
        startTimeTv.setText(R.string.date_total);
        endTimeTv.setVisibility(View.VISIBLE);
        endTimeTv.setText("");

        loadWarnings(startTime, endTime, true);
    }

    private void showDateRangeDialog() {
        Calendar calendar = Calendar.getInstance();
        // One calendar instance is passed for both dialog arguments; the chosen range is handled
        // by DateRangeDialogListener.
        DateRangeDialog dialog = new DateRangeDialog(this, calendar, calendar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new DateRangeDialogListener(this, dialog));
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The dialog takes 80% of the display height and 90% of its width, truncated to int, so a
        // 1920 by 1080 display gives 1536 by 972.
        layoutParams.height = (int) (defaultDisplay.getHeight() * 0.8);
        layoutParams.width = (int) (defaultDisplay.getWidth() * 0.9);
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending alarm queries so AlarmCallback never runs after the activity is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

}
