/*
 * Shows a device's power and energy history as charts, with a current-power readout above them.
 * The period field picks the view (0 day, 1 month, 2 year, 3 total): the day view shows the power
 * line chart, and the other three show the energy bar chart. Legend buttons pick which series is
 * fetched. Each load method reads the device identity from the hosting activity's
 * DeviceParamProvider, builds a query string, and sends a GET through OkHttpUtils tagged with this
 * fragment, handing the response to a callback built with this fragment. The chart lists are
 * cleared before each request, and onDestroy cancels the tagged requests and drops pending handler
 * posts.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.app.Activity;
import android.graphics.Color;
import com.zhy.http.okhttp.OkHttpUtils;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.DeviceParam;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseFragment;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.DateUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;
import com.calmeto.smartclient.ems.util.Logger;
import com.calmeto.smartclient.ems.view.chart.EnergyChartType;
import com.calmeto.smartclient.ems.view.chart.MBarChart;
import com.calmeto.smartclient.ems.view.chart.MLineChart;
import com.calmeto.smartclient.ems.view.chart.PowerChartType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the click listener for every legend button, period tab and arrow, so onClick sorts all
 * taps by comparing the view against these fields.
 */
public class DataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Wraps the power line chart. showPowerContainer, showEnergyContainer and initData each make
     * one of this and energyChartContainer VISIBLE and the other GONE.
     */
    private View powerChartContainer;

    private MBarChart energyChart;

    //Energy
    private View energyChartContainer;
    /**
     * The energy buttons are reached through two groups, so onClick clears both before checking
     * the tapped button; that way a button checked earlier in either group ends up unchecked.
     */
    private RadioGroup energyLegendTop;
    private RadioGroup energyLegendBottom;

    /**
     * Each of these six buttons maps to one EnergyChartType in getEnergyType.
     */
    private RadioButton pvGenerationButton;
    private RadioButton loadConsumptionButton;
    private RadioButton gridGenerationButton;
    private RadioButton gridConsumptionButton;
    private RadioButton batteryChargeButton;
    private RadioButton batteryDischargeButton;
    /**
     * Only group for the four power buttons; onClick clears it before checking the tapped one.
     */
    private RadioGroup powerLegend;
    private RadioButton pvPowerButton;
    private RadioButton loadPowerButton;
    private RadioButton batteryPowerButton;
    private RadioButton gridPowerButton;

    /**
     * Period tabs. onClick resets all four and then highlights the tapped one.
     */
    private TextView dayTab;
    private TextView monthTab;
    private TextView yearTab;
    private TextView totalTab;

    /**
     * Arrows that move selectedDate by one day, month or year, depending on period.
     */
    private View previousButton;
    private View nextButton;
    private TextView timeLabel;
    /**
     * One date shared by all periods, so switching tabs keeps it. For example, stepping back a
     * month from 2024-03-15 gives 2024-02-15, and the day tab then shows 2024-02-15. Created in
     * initData, so nothing may read it before that.
     */
    private Calendar selectedDate;
    private TextView currentPowerText;

    /**
     * Created in initData with the no-argument constructor, so it posts to the looper of the
     * thread that runs initData.
     */
    Handler handler;
    /**
     * The chosen series. Both survive tab changes, so returning to a period reloads the same
     * series.
     */
    EnergyChartType energyType;
    PowerChartType powerType;

    // 0 = day, 1 = month, 2 = year, 3 = total
    int period;
    /**
     * Set to the opposite of the hidden flag in onHiddenChanged.
     */
    boolean visible;

    private String powerTitle;
    /**
     * Stays null if the attached activity does not implement DeviceParamProvider. Every load
     * method reads the device through it.
     */
    DeviceParamProvider deviceParamProvider;
    private List<Float> values;
    private List<String> labels;
    MLineChart powerChart;
    List<Float> powerValues;
    List<String> powerLabels;
    /**
     * Holds the hash of the query string of the latest chart request, which is also passed as that
     * request's id. loadCurrentPower does not change it.
     */
    int requestId;
    /**
     * Looked up with contains in onClick to tell energy taps from power taps. Filled once in
     * initViews.
     */
    private ArrayList<RadioButton> energyButtons;
    private ArrayList<RadioButton> powerButtons;
    /**
     * Cleared at the start of loadPvEnergy, loadDeviceEnergy and clearEnergyData, and drawn by
     * showEnergyChart.
     */
    List<Float> energyValues;
    List<String> energyLabels;
    /**
     * Holds the four period tabs in the order day, month, year, total.
     */
    private List<TextView> timeTabs;

    /**
     * Defaults: PV energy series, PV power series and the day period, matching the power container
     * that initData makes visible.
     */
    public DataFragment() {
        values = new ArrayList<Float>();
        labels = new ArrayList<String>();
        powerValues = new ArrayList<Float>();
        powerLabels = new ArrayList<String>();
        energyValues = new ArrayList<Float>();
        energyLabels = new ArrayList<String>();
        energyButtons = new ArrayList<RadioButton>();
        powerButtons = new ArrayList<RadioButton>();
        energyType = EnergyChartType.PVEnergyGeneration;
        powerType = PowerChartType.PVPower;
        period = 0;
        timeTabs = new ArrayList<TextView>();
    }

    /**
     * The parameter shadows the field. It draws the current energyLabels and energyValues as a bar
     * chart in kWh under a fixed title, and has no caller in this class.
     */
    final void showEnergyChart(final EnergyChartType energyType) {
        energyChart.showData(false, true, energyLabels, energyValues, "\u7535\u91cf", "kWh", energyType);
    }

    /**
     * Draws powerLabels and powerValues as a kW line chart, then turns on the filled area under
     * the line. The fill is set after showData.
     */
    final void showPowerChart(final PowerChartType powerType) {
        powerChart.showData(powerLabels, powerValues, "\u529f\u7387", "kW", powerType);
        powerChart.setDrawFilled(true);
    }

    /**
     * Compares by identity against the six energy buttons and returns null for any other view,
     * including the power buttons and tabs.
     */
    private EnergyChartType getEnergyType(final View view) {
        return view == pvGenerationButton ? EnergyChartType.PVEnergyGeneration : view == gridConsumptionButton ? EnergyChartType.GridEnergyConsumption : view == gridGenerationButton ? EnergyChartType.GridEnergyGeneration : view == loadConsumptionButton ? EnergyChartType.LoadEnergyConsumption : view == batteryChargeButton ? EnergyChartType.BatteryEnergyGeneration : view == batteryDischargeButton ? EnergyChartType.BatteryEnergyConsumption : null;
    }

    /**
     * Same identity mapping for the four power buttons; any other view yields null.
     */
    private PowerChartType getPowerType(final View view) {
        return view == pvPowerButton ? PowerChartType.PVPower : view == gridPowerButton ? PowerChartType.GridPower : view == loadPowerButton ? PowerChartType.LoadPower : view == batteryPowerButton ? PowerChartType.BatteryPower : null;
    }

    /**
     * Always refetches the current power. Then, as in the show* methods but without touching tabs,
     * labels or containers, it reloads the day power series or the energy series for the period.
     * The PV series takes its own path in both branches.
     */
    final void refresh() {
        loadCurrentPower();
        if (period == 0) {
            if (powerType == PowerChartType.PVPower) {
                loadPvPower(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
            } else {
                loadDevicePower(selectedDate);
            }
        } else if (energyType == EnergyChartType.PVEnergyGeneration) {
            loadPvEnergy();
        } else {
            loadDeviceEnergy(selectedDate, period);
        }
    }

    /**
     * Shows the total view. Its label uses the year format, and like the year view it shows the
     * energy container, but the PV request carries no date.
     */
    private void showTotal() {
        period = 3;
        timeLabel.setText(DateUtil.formatDate("yyyy", selectedDate.getTime()));
        showEnergyContainer();
        if (energyType == EnergyChartType.PVEnergyGeneration) {
            loadPvEnergy();
        } else {
            loadDeviceEnergy(selectedDate, period);
        }
    }

    /**
     * Shows the year view: the label shows only the year, e.g. 2024, and the bars come from a
     * per-month query for that year.
     */
    private void showYear() {
        period = 2;
        timeLabel.setText(DateUtil.formatDate("yyyy", selectedDate.getTime()));
        showEnergyContainer();
        if (energyType == EnergyChartType.PVEnergyGeneration) {
            loadPvEnergy();
        } else {
            loadDeviceEnergy(selectedDate, period);
        }
    }

    /**
     * Shows the month view: the label is the year and month, e.g. 2024-03, and the bars come from
     * a per-day query for that month.
     */
    private void showMonth() {
        period = 1;
        timeLabel.setText(DateUtil.formatDate("yyyy-MM", selectedDate.getTime()));
        showEnergyContainer();
        if (energyType == EnergyChartType.PVEnergyGeneration) {
            loadPvEnergy();
        } else {
            loadDeviceEnergy(selectedDate, period);
        }
    }

    /**
     * Shows the day view: it switches to the power chart and requests the chosen power series for
     * the full selected date.
     */
    private void showDay() {
        period = 0;
        timeLabel.setText(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
        showPowerContainer();
        if (powerType == PowerChartType.PVPower) {
            loadPvPower(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
        } else {
            loadDevicePower(selectedDate);
        }
    }

    /**
     * Only the visibility of the two containers changes here; no data is fetched.
     */
    private void showPowerContainer() {
        powerChartContainer.setVisibility(View.VISIBLE);
        energyChartContainer.setVisibility(View.GONE);
    }

    private void showEnergyContainer() {
        powerChartContainer.setVisibility(View.GONE);
        energyChartContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if no device is known. Otherwise it queries the device's present output power,
     * passes no request id and leaves requestId as it was, and passes the result to an
     * OutputPowerItemCallback built with this fragment.
     */
    private void loadCurrentPower() {
        final DeviceParam param = deviceParamProvider.getDeviceParam();
        if (param != null) {
            final String pn = param.getPn();
            final String devaddr = param.getDevaddr();
            final String query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s", "queryDeviceActiveOuputPowerCurrent", pn, param.getDevcode(), devaddr, param.getSn());
            final String url = ApiClient.buildPublicUrl(getActivity(), query);
            OkHttpUtils.get().url(url).tag(this).build().execute(new OutputPowerItemCallback(this));
        }
    }

    /**
     * The energy lists are cleared even when no device is known, so the bar chart has nothing to
     * draw until a response arrives.
     */
    private void loadPvEnergy() {
        energyValues.clear();
        energyLabels.clear();
        final DeviceParam param = deviceParamProvider.getDeviceParam();
        if (param != null) {
            DialogUtil.showDialog(loadingDialog);
            final String pn = param.getPn();
            final String devaddr = param.getDevaddr();
            final String devcode = param.getDevcode();
            final String sn = param.getSn();
            // Period selects the action. 1 sends the month as yyyy-MM, for example 2024-03. 2
            // sends the year as yyyy. Any other value, including 3 for total, asks for per-year
            // totals and sends no date.
            if (period == 1) {
                final String query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&date=%s", "queryDeviceEnergyMonthPerDay", pn, devcode, devaddr, sn, DateUtil.formatDate("yyyy-MM", selectedDate.getTime()));
                final String url = ApiClient.buildPublicUrl(getActivity(), query);
                // The request id is the hash of the query. Two loads with the same action, device
                // and date therefore carry the same id.
                requestId = query.hashCode();
                OkHttpUtils.get().id(requestId).url(url).tag(this).build().execute(new EverydayCallback(this));
            } else if (period == 2) {
                final String query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&date=%s", "queryDeviceEnergyYearPerMonth", pn, devcode, devaddr, sn, DateUtil.formatDate("yyyy", selectedDate.getTime()));
                final String url = ApiClient.buildPublicUrl(getActivity(), query);
                requestId = query.hashCode();
                OkHttpUtils.get().id(requestId).url(url).tag(this).build().execute(new EveryMonthCallback(this));
            } else {
                final String query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s", "queryDeviceEnergyTotalPerYear", pn, devcode, devaddr, sn);
                final String url = ApiClient.buildPublicUrl(getActivity(), query);
                requestId = query.hashCode();
                OkHttpUtils.get().id(requestId).url(url).tag(this).build().execute(new EveryYearCallback(this));
            }
        }
    }

    /**
     * Empties both energy lists without sending a request. It has no caller in this class.
     */
    final void clearEnergyData() {
        energyValues.clear();
        energyLabels.clear();
    }

    @Override
    protected View createView(final LayoutInflater layoutInflater) {
        // Inflated without a parent, so the inflated root takes no layout params from a container
        // here.
        return layoutInflater.inflate(R.layout.fragment_data, null);
    }

    @Override
    protected void initData() {
        // initViews must have run first, since every view field used below is set there.
        super.initData();
        handler = new Handler();
        selectedDate = Calendar.getInstance();
        powerChart.setNoDataText(getActivity().getString(R.string.no_data));
        energyChart.setNoDataText(getActivity().getString(R.string.no_data));
        // Shows the still-empty PV power lists, so the chart shows the no-data text until data is
        // drawn.
        powerChart.showData(powerLabels, powerValues, getActivity().getString(R.string.pv_power), "kW", PowerChartType.PVPower);
        // The readout starts at 0 kW until the current-power response arrives.
        showCurrentPower("0");
        pvGenerationButton.setOnClickListener(this);
        loadConsumptionButton.setOnClickListener(this);
        gridGenerationButton.setOnClickListener(this);
        gridConsumptionButton.setOnClickListener(this);
        batteryChargeButton.setOnClickListener(this);
        batteryDischargeButton.setOnClickListener(this);
        // The power buttons are registered through their list; the energy buttons, tabs and arrows
        // one by one.
        for (final RadioButton clickable : powerButtons) {
            clickable.setOnClickListener(this);
        }
        dayTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        yearTab.setOnClickListener(this);
        totalTab.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        timeLabel.setText(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
        powerChartContainer.setVisibility(View.VISIBLE);
        energyChartContainer.setVisibility(View.GONE);
        // The refresh task runs after initData returns, on the handler's looper. onDestroy removes
        // it if it has not run yet.
        handler.post(new DataRefreshTask(this));
    }

    @Override
    protected void initViews(final View view) {
        // Looks up every view and fills the three lookup lists. Because the lists are appended to,
        // calling this twice on one instance would duplicate their entries.
        powerChart = (MLineChart) view.findViewById(R.id.lc_bottom);
        energyChart = (MBarChart) view.findViewById(R.id.bc_energy);
        energyChartContainer = view.findViewById(R.id.ll_energy_chart_container);
        powerChartContainer = view.findViewById(R.id.ll_power_chart_container);
        currentPowerText = (TextView) view.findViewById(R.id.tv_power_current);
        energyLegendBottom = (RadioGroup) view.findViewById(R.id.rg_legend_bottom);
        energyLegendTop = (RadioGroup) view.findViewById(R.id.rg_legend_top);
        pvGenerationButton = (RadioButton) view.findViewById(R.id.rb_pv_generation_energy);
        loadConsumptionButton = (RadioButton) view.findViewById(R.id.rb_load_consumption_energy);
        gridGenerationButton = (RadioButton) view.findViewById(R.id.rb_grid_generation_energy);
        gridConsumptionButton = (RadioButton) view.findViewById(R.id.rb_grid_consumption_energy);
        batteryChargeButton = (RadioButton) view.findViewById(R.id.rb_battery_charge_energy);
        batteryDischargeButton = (RadioButton) view.findViewById(R.id.rb_battery_discharge_energy);
        powerLegend = (RadioGroup) view.findViewById(R.id.rg_legend_power);
        pvPowerButton = (RadioButton) view.findViewById(R.id.rb_pv_power);
        loadPowerButton = (RadioButton) view.findViewById(R.id.rb_load_power);
        gridPowerButton = (RadioButton) view.findViewById(R.id.rb_grid_power);
        batteryPowerButton = (RadioButton) view.findViewById(R.id.rb_battery_power);
        timeLabel = (TextView) view.findViewById(R.id.tv_time_label);
        previousButton = view.findViewById(R.id.rl_left);
        nextButton = view.findViewById(R.id.rl_right);
        // The order here is not used for anything beyond membership checks in onClick.
        energyButtons.add(pvGenerationButton);
        energyButtons.add(loadConsumptionButton);
        energyButtons.add(gridGenerationButton);
        energyButtons.add(gridConsumptionButton);
        energyButtons.add(batteryChargeButton);
        energyButtons.add(batteryDischargeButton);
        powerButtons.add(pvPowerButton);
        powerButtons.add(loadPowerButton);
        powerButtons.add(gridPowerButton);
        powerButtons.add(batteryPowerButton);
        dayTab = (TextView) view.findViewById(R.id.tv_day);
        monthTab = (TextView) view.findViewById(R.id.tv_month);
        yearTab = (TextView) view.findViewById(R.id.tv_year);
        totalTab = (TextView) view.findViewById(R.id.tv_total);
        // Order matches period values 0 to 3, though onClick picks the period by comparing the
        // view, not by index.
        timeTabs.add(dayTab);
        timeTabs.add(monthTab);
        timeTabs.add(yearTab);
        timeTabs.add(totalTab);
    }

    /**
     * Moves the date back one step of the current period, updates the label in that period's
     * format, and reloads the current series.
     */
    public void showPrevious() {
        switch (period) {
            case 0: {
                // The day view steps back one calendar day; Calendar
                // rolls the month and year over, e.g. 2024-03-01 becomes 2024-02-29.
                selectedDate.add(Calendar.DATE, -1);
                timeLabel.setText(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
                if (powerType == PowerChartType.PVPower) {
                    loadPvPower(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
                    break;
                }
                loadDevicePower(selectedDate);
                break;
            }
            case 1: {
                // Stepping back from January moves to December of the
                // previous year.
                selectedDate.add(Calendar.MONTH, -1);
                timeLabel.setText(DateUtil.formatDate("yyyy-MM", selectedDate.getTime()));
                if (energyType == EnergyChartType.PVEnergyGeneration) {
                    loadPvEnergy();
                    break;
                }
                loadDeviceEnergy(selectedDate, period);
                break;
            }
            case 2: {
                // The total view (period 3) has no case here, so the
                // arrows leave its date and chart unchanged.
                selectedDate.add(Calendar.YEAR, -1);
                timeLabel.setText(DateUtil.formatDate("yyyy", selectedDate.getTime()));
                if (energyType == EnergyChartType.PVEnergyGeneration) {
                    loadPvEnergy();
                    break;
                }
                loadDeviceEnergy(selectedDate, period);
                break;
            }
        }
    }

    /**
     * Lists are cleared before the device check, so even with no device the power chart loses its
     * old data.
     */
    private void loadDevicePower(final Calendar calendar) {
        powerLabels.clear();
        powerValues.clear();
        final DeviceParam param = deviceParamProvider.getDeviceParam();
        if (param != null) {
            DialogUtil.showDialog(loadingDialog);
            final String pn = param.getPn();
            final String devaddr = param.getDevaddr();
            final String devcode = param.getDevcode();
            final String sn = param.getSn();
            // Only GridPower, LoadPower and BatteryPower set a parameter. Any other power type
            // leaves it as the empty string.
            String parameter = "";
            // The day is formatted from the calendar argument, not from selectedDate. For example,
            // 2024-03-15 is sent as date=2024-03-15.
            final String date = DateUtil.formatDate("yyyy-MM-dd", calendar.getTime());
            switch (powerType) {
                case GridPower: {
                    parameter = "GRID_ACTIVE_POWER";
                    break;
                }
                case LoadPower: {
                    parameter = "LOAD_ACTIVE_POWER";
                    break;
                }
                case BatteryPower: {
                    parameter = "BATTERY_ACTIVE_POWER";
                    break;
                }
            }
            final String query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s&date=%s", "querySPDeviceKeyParameterOneDay", pn, devcode, devaddr, sn, parameter, date);
            final String url = ApiClient.buildPublicUrl(getActivity(), query);
            // The query hash becomes requestId and the request id, as in the other chart loads.
            requestId = query.hashCode();
            OkHttpUtils.get().id(requestId).url(url).tag(this).build().execute(new SpOtherPowerCallback(this));
        }
    }

    /**
     * Mirror of showPrevious, moving the date forward one step of the current period.
     */
    public void showNext() {
        switch (period) {
            case 0: {
                // The day view steps forward one day, rolling into
                // the next month or year as needed.
                selectedDate.add(Calendar.DATE, 1);
                timeLabel.setText(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
                if (powerType == PowerChartType.PVPower) {
                    loadPvPower(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
                    break;
                }
                loadDevicePower(selectedDate);
                break;
            }
            case 1: {
                // Stepping forward from December moves to January of
                // the next year.
                selectedDate.add(Calendar.MONTH, 1);
                timeLabel.setText(DateUtil.formatDate("yyyy-MM", selectedDate.getTime()));
                if (energyType == EnergyChartType.PVEnergyGeneration) {
                    loadPvEnergy();
                    break;
                }
                loadDeviceEnergy(selectedDate, period);
                break;
            }
            case 2: {
                // The total view (period 3) has no case here, so the
                // arrows do nothing in that view.
                selectedDate.add(Calendar.YEAR, 1);
                timeLabel.setText(DateUtil.formatDate("yyyy", selectedDate.getTime()));
                if (energyType == EnergyChartType.PVEnergyGeneration) {
                    loadPvEnergy();
                    break;
                }
                loadDeviceEnergy(selectedDate, period);
                break;
            }
        }
    }

    /**
     * The mode argument picks the query action and date format, while the period field picks the
     * TODAY or TOTAL parameter name. Callers always pass period as the mode.
     */
    private void loadDeviceEnergy(final Calendar calendar, final int mode) {
        energyValues.clear();
        energyLabels.clear();
        final DeviceParam param = deviceParamProvider.getDeviceParam();
        if (param != null) {
            DialogUtil.showDialog(loadingDialog);
            final String pn = param.getPn();
            final String devaddr = param.getDevaddr();
            final String devcode = param.getDevcode();
            final String sn = param.getSn();
            // Only the five non-PV energy types have a case. PVEnergyGeneration leaves the
            // parameter empty; it is served by loadPvEnergy instead.
            String parameter = "";
            switch (energyType) {
                case GridEnergyGeneration: {
                    // The month view asks for the TODAY form of each parameter, with one bar per
                    // day. Year and total ask for the TOTAL form.
                    if (period == 1) {
                        parameter = "ENERGY_TODAY_TO_GRID";
                        break;
                    }
                    parameter = "ENERGY_TOTAL_TO_GRID";
                    break;
                }
                case GridEnergyConsumption: {
                    if (period == 1) {
                        parameter = "ENERGY_TODAY_FROM_GRID";
                        break;
                    }
                    parameter = "ENERGY_TOTAL_FROM_GRID";
                    break;
                }
                case LoadEnergyConsumption: {
                    if (period == 1) {
                        parameter = "LOAD_ENERGY_TODAY";
                        break;
                    }
                    parameter = "LOAD_ENERGY_TOTAL";
                    break;
                }
                case BatteryEnergyGeneration: {
                    if (period == 1) {
                        parameter = "BATTERY_ENERGY_TODAY_CHARGE";
                        break;
                    }
                    parameter = "BATTERY_ENERGY_TOTAL_CHARGE";
                    break;
                }
                case BatteryEnergyConsumption: {
                    if (period == 1) {
                        parameter = "BATTERY_ENERGY_TODAY_DISCHARGE";
                        break;
                    }
                    parameter = "BATTERY_ENERGY_TOTAL_DISCHARGE";
                    break;
                }
            }
            // Mode 1 sends yyyy-MM and mode 2 sends yyyy, both taken from selectedDate rather than
            // the calendar argument. Any other mode sends no date and asks for per-year totals.
            String query;
            if (mode == 1) {
                query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s&date=%s", "querySPDeviceKeyParameterMonthPerDay", pn, devcode, devaddr, sn, parameter, DateUtil.formatDate("yyyy-MM", selectedDate.getTime()));
            } else if (mode == 2) {
                query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s&date=%s", "querySPDeviceKeyParameterYearPerMonth", pn, devcode, devaddr, sn, parameter, DateUtil.formatDate("yyyy", selectedDate.getTime()));
            } else {
                query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s", "querySPDeviceKeyParameterTotalPerYear", pn, devcode, devaddr, sn, parameter);
            }
            final String url = ApiClient.buildPublicUrl(getActivity(), query);
            requestId = query.hashCode();
            OkHttpUtils.get().id(requestId).url(url).tag(this).build().execute(new AllDataCallback(this));
        }
    }

    /**
     * Reads the title string on each call, trims the value to one decimal, and renders it in blue
     * through Html.fromHtml with the kW unit after it. initData calls it with 0.
     */
    final void showCurrentPower(final String power) {
        powerTitle = getString(R.string.data_power_top);
        currentPowerText.setText(Html.fromHtml(powerTitle + " <font color='#56ACF8'>" + EnergyFormatter.trimToOneDecimal(power) + "</font>" + " kW"));
    }

    /**
     * Encoding failure is only logged, and the unencoded date is then sent. A yyyy-MM-dd date
     * holds only digits and hyphens, which URLEncoder leaves unchanged, so 2024-03-15 is sent as
     * is.
     */
    private void loadPvPower(String date) {
        powerLabels.clear();
        powerValues.clear();
        final DeviceParam param = deviceParamProvider.getDeviceParam();
        if (param != null) {
            try {
                // Runs only when a device is known, after the lists were already cleared.
                date = URLEncoder.encode(date, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.error("encode date error", ex);
            }
            final String pn = param.getPn();
            final String devaddr = param.getDevaddr();
            final String query = CryptoUtil.format("&action=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&date=%s", "queryDeviceActiveOuputPowerOneDay24Hour", pn, param.getDevcode(), devaddr, param.getSn(), date);
            final String url = ApiClient.buildPublicUrl(getActivity(), query);
            requestId = query.hashCode();
            OkHttpUtils.get().url(url).id(requestId).tag(this).build().execute(new OutputPowerCallback(this));
        }
    }

    /**
     * Takes the provider from the activity, if it implements DeviceParamProvider, before any view
     * or load code runs. Otherwise it logs and leaves the field null.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DeviceParamProvider) {
            deviceParamProvider = (DeviceParamProvider) activity;
        } else {
            Logger.error("seems like activity not imp DeviceParamProvider?");
        }
    }

    /**
     * Handles every registered view. It checks energy buttons first, then power buttons, and
     * otherwise compares the view against the tabs and arrows in turn.
     */
    @Override
    public void onClick(final View view) {
        // contains relies on equals, which for views compares identity, so only the exact
        // registered buttons match.
        if (energyButtons.contains(view)) {
            this.energyLegendTop.clearCheck();
            this.energyLegendBottom.clearCheck();
            ((RadioButton) view).setChecked(true);
            // The series changes without switching period or container. In the month view, for
            // example, tapping the grid-consumption button requests ENERGY_TODAY_FROM_GRID per day
            // for the selected month.
            energyType = this.getEnergyType(view);
            // PV energy goes to loadPvEnergy; the other five types all go to loadDeviceEnergy with
            // the current date and period.
            switch (energyType) {
                case GridEnergyGeneration: {
                    this.loadDeviceEnergy(this.selectedDate, period);
                    break;
                }
                case GridEnergyConsumption: {
                    this.loadDeviceEnergy(this.selectedDate, period);
                    break;
                }
                case PVEnergyGeneration: {
                    this.loadPvEnergy();
                    break;
                }
                case LoadEnergyConsumption: {
                    this.loadDeviceEnergy(this.selectedDate, period);
                    break;
                }
                case BatteryEnergyGeneration: {
                    this.loadDeviceEnergy(this.selectedDate, period);
                    break;
                }
                case BatteryEnergyConsumption: {
                    this.loadDeviceEnergy(this.selectedDate, period);
                    break;
                }
            }
        } else if (powerButtons.contains(view)) {
            // Clearing the group first leaves exactly one power button checked after the tap.
            powerLegend.clearCheck();
            ((RadioButton) view).setChecked(true);
            powerType = this.getPowerType(view);
            // PV power needs the date string for loadPvPower; the other three reload through
            // loadDevicePower.
            switch (powerType) {
                case GridPower: {
                    this.loadDevicePower(selectedDate);
                    break;
                }
                case PVPower: {
                    this.loadPvPower(DateUtil.formatDate("yyyy-MM-dd", selectedDate.getTime()));
                    break;
                }
                case LoadPower: {
                    this.loadDevicePower(selectedDate);
                    break;
                }
                case BatteryPower: {
                    this.loadDevicePower(selectedDate);
                    break;
                }
            }
        } else {
            // The tab highlight changes before the view switch, so the tapped tab is marked even
            // if no device is known and nothing loads.
            if (timeTabs.contains(view)) {
                for (final TextView textView : this.timeTabs) {
                    // A transparent background clears the highlight from every tab before the
                    // tapped one is highlighted.
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    textView.setTextColor(getResources().getColor(R.color.activitytextcolor));
                }
                view.setBackgroundResource(R.drawable.bg_chart_energy_date_title);
                ((TextView) view).setTextColor(getResources().getColor(R.color.white));
            }
            // Each check below is independent, but a view matches at most one field, so exactly
            // one or no branch runs.
            if (view == dayTab) {
                this.showDay();
            }
            if (view == monthTab) {
                this.showMonth();
            }
            if (view == yearTab) {
                this.showYear();
            }
            if (view == totalTab) {
                this.showTotal();
            }
            if (view == previousButton) {
                this.showPrevious();
            }
            if (view == nextButton) {
                this.showNext();
            }
        }
    }

    /**
     * Runs before the superclass teardown, so no request or handler post from this fragment
     * outlives it.
     */
    @Override
    public void onDestroy() {
        // Every request in this class is tagged with this fragment, so all outstanding ones are
        // cancelled.
        OkHttpUtils.getInstance().cancelTag(this);
        // A null token removes every pending post on this handler, including the refresh task
        // posted in initData.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each time the fragment is shown again, it refetches the current power and the chart for the
     * current period, date and series.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
        if (visible) {
            this.refresh();
        }
    }
}
