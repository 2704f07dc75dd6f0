/*
 * Home dashboard showing live power and today's energy for the selected plant, datalogger and
 * device, with animated flow images for PV, grid, battery and load. Loading is chained through
 * helper objects that each receive this fragment: a HomeRefreshTask posted from initData, and
 * callbacks for the plant, device view, key parameter and delete requests, which can reach the
 * package-private selection fields and the final load methods. Every request is tagged with the
 * fragment, so onDestroy can cancel them and clear the handler. The icons and the add-datalogger
 * view open detail or add screens from the current selection.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.calmeto.smartclient.ems.entity.HighlightCR;
import com.calmeto.smartclient.ems.entity.KeyParamDataBean;
import com.calmeto.smartclient.ems.entity.KeyParamDataBean.DataItem;
import com.calmeto.smartclient.ems.entity.PlantDeviceViewBean.Collector;
import com.calmeto.smartclient.ems.entity.PlantDeviceViewBean.Device;
import com.calmeto.smartclient.ems.entity.WebQueryPlantsBean.Plant;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.ui.BaseFragment;
import com.calmeto.smartclient.ems.ui.home.AddDataloggerActivity;
import com.calmeto.smartclient.ems.ui.home.AlarmActivity;
import com.calmeto.smartclient.ems.ui.home.DeviceDetailPagerActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;
import com.calmeto.smartclient.ems.util.Logger;
import com.calmeto.smartclient.ems.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static tag string built from the class name.
     */
    protected static final String tag = HomeFragment.class.getName() + ".TAG";
    /**
     * Static, so it holds the application context, not the activity, which may be destroyed.
     */
    private static Context appContext;
    View warningView;

    private View settingView;
    TextView pnView;
    private ImageView topLeftImage;
    private ImageView topRightImage;
    private ImageView bottomLeftImage;
    private ImageView bottomRightImage;
    /**
     * True between onResume and onPause, and set again from onHiddenChanged, so it tracks whether
     * the dashboard is currently on screen.
     */
    boolean isShown;

    private TextView titleView;

    /**
     * Maps each requested parameter name to its TextView; it holds the power keys and also the
     * energy keys, so it doubles as the full parameter list sent to the server.
     */
    private HashMap<String, TextView> powerViews;
    /**
     * Subset of powerViews whose keys are energy totals; membership here switches the default unit
     * from kW to kWh.
     */
    private HashMap<String, TextView> energyViews;

    /**
     * Created with the fragment, so posted tasks run on the thread that built it; onDestroy
     * removes everything still queued.
     */
    Handler handler = new Handler();

    /**
     * Set in onAttach; the host activity must implement this interface or attaching fails.
     */
    PlantDeviceSelectListener deviceChangeListener;

    public Plant selectedPlant;
    public Collector selectedCollector;
    public Device selectedDevice;


    View addDataloggerView;
    View contentContainer;

    ImageButton gridIcon;
    ImageButton batteryIcon;
    ImageButton loadIcon;
    ImageButton controllerIcon;
    ImageButton pvIcon;
    private TextView pvPowerView;
    TextView pvGenerationView;
    private TextView gridPowerView;
    private TextView gridGenerationView;
    private TextView gridConsumptionView;
    private TextView batteryPowerView;
    private TextView batteryChargeView;
    private TextView batteryDischargeView;
    private TextView loadPowerView;
    private TextView loadConsumptionView;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.home_home_title);
        warningView.setVisibility(View.GONE);

        settingView.setVisibility(View.VISIBLE);

        ArrayList<HighlightCR> arrayList = new ArrayList<>();
        arrayList.add(new HighlightCR(170, 70, Color.parseColor("#03A9F4")));
        arrayList.add(new HighlightCR(240, 70, Color.parseColor("#FFA000")));
        arrayList.add(new HighlightCR(310, 60, Color.parseColor("#EA2000")));

        // The five device icons start disabled, so they ignore taps until something enables them.
        pvIcon.setEnabled(false);
        batteryIcon.setEnabled(false);
        gridIcon.setEnabled(false);
        loadIcon.setEnabled(false);
        controllerIcon.setEnabled(false);

        contentContainer.setVisibility(View.VISIBLE);
        addDataloggerView.setVisibility(View.GONE);
        addDataloggerView.setOnClickListener(this);

        pvIcon.setOnClickListener(this);
        batteryIcon.setOnClickListener(this);
        gridIcon.setOnClickListener(this);
        loadIcon.setOnClickListener(this);
        controllerIcon.setOnClickListener(this);

        warningView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        // The loading dialog is shown before the first refresh task is queued on the handler.
        DialogUtil.showDialog(loadingDialog);

        handler.post(new HomeRefreshTask(this));
    }


    @Override
    protected void initViews(View v) {
        // Refreshed on each initViews, so the static field holds the application context of the
        // latest host.
        appContext = getActivity().getApplicationContext();

        titleView = (TextView) v.findViewById(R.id.tv_title);
        pnView = (TextView) v.findViewById(R.id.tv_pn);

        topLeftImage = (ImageView) v.findViewById(R.id.iv_top_left);
        topRightImage = (ImageView) v.findViewById(R.id.iv_top_right);
        bottomLeftImage = (ImageView) v.findViewById(R.id.iv_bottom_left);
        bottomRightImage = (ImageView) v.findViewById(R.id.iv_bottom_right);

        warningView = v.findViewById(R.id.rl_warning);
        settingView = v.findViewById(R.id.rl_setting);

        addDataloggerView = v.findViewById(R.id.rl_add_datalogger);
        contentContainer = v.findViewById(R.id.rl_frame_content_container);

        pvIcon = (ImageButton) v.findViewById(R.id.ib_pv_icon);
        batteryIcon = (ImageButton) v.findViewById(R.id.ib_battery_icon);
        gridIcon = (ImageButton) v.findViewById(R.id.ib_grid_icon);
        loadIcon = (ImageButton) v.findViewById(R.id.ib_load_icon);
        controllerIcon = (ImageButton) v.findViewById(R.id.ib_controller_icon);

        pvPowerView = (TextView) v.findViewById(R.id.tv_pv_power);
        loadPowerView = (TextView) v.findViewById(R.id.tv_load_power);
        gridPowerView = (TextView) v.findViewById(R.id.tv_grid_power);
        batteryPowerView = (TextView) v.findViewById(R.id.tv_battery_power);

        pvGenerationView = (TextView) v.findViewById(R.id.tv_pv_generation);
        gridConsumptionView = (TextView) v.findViewById(R.id.tv_grid_consumption);
        gridGenerationView = (TextView) v.findViewById(R.id.tv_grid_generation);
        batteryChargeView = (TextView) v.findViewById(R.id.tv_battery_charge_energy);
        batteryDischargeView = (TextView) v.findViewById(R.id.tv_battery_discharge_energy);
        loadConsumptionView = (TextView) v.findViewById(R.id.tv_load_consumption);

        // Both maps are rebuilt on every initViews so they point at the current layout's views.
        powerViews = new HashMap<String, TextView>();
        energyViews = new HashMap<String, TextView>();

        powerViews.put("GRID_ACTIVE_POWER", gridPowerView);
        powerViews.put("LOAD_ACTIVE_POWER", loadPowerView);
        powerViews.put("PV_OUTPUT_POWER", pvPowerView);
        powerViews.put("BATTERY_ACTIVE_POWER", batteryPowerView);

        powerViews.put("ENERGY_TODAY_TO_GRID", gridGenerationView);
        powerViews.put("ENERGY_TODAY_FROM_GRID", gridConsumptionView);
        powerViews.put("BATTERY_ENERGY_TODAY_CHARGE", batteryChargeView);
        powerViews.put("BATTERY_ENERGY_TODAY_DISCHARGE", batteryDischargeView);
        powerViews.put("LOAD_ENERGY_TODAY", loadConsumptionView);

        energyViews.put("ENERGY_TODAY_TO_GRID", gridGenerationView);
        energyViews.put("ENERGY_TODAY_FROM_GRID", gridConsumptionView);
        energyViews.put("BATTERY_ENERGY_TODAY_CHARGE", batteryChargeView);
        energyViews.put("BATTERY_ENERGY_TODAY_DISCHARGE", batteryDischargeView);
        energyViews.put("LOAD_ENERGY_TODAY", loadConsumptionView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when opening AddDataloggerActivity; only a successful
        // result reloads the plant list.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadPlants();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with IllegalStateException when the host activity does not implement
        // PlantDeviceSelectListener.
        if (activity instanceof PlantDeviceSelectListener) {
            deviceChangeListener = (PlantDeviceSelectListener) activity;
        } else {
            throw new IllegalStateException("activity must impl OnDeviceChangeListener");
        }
    }


    @Override
    public void onClick(View v) {
        if (v == addDataloggerView) {

            Intent intent = new Intent(getActivity(), AddDataloggerActivity.class);
            Bundle bundle = new Bundle();
            // Adding a datalogger needs a plant id; with no plant selected a toast is shown and
            // nothing is started.
            if (selectedPlant == null) {
                ToastUtil.showLongToast(getActivity(), getActivity().getString(R.string.account_no_plant));
                return;
            }
            bundle.putString(AddDataloggerActivity.EXTRA_PID, selectedPlant.pid);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);

        } else if (v == settingView) {
            showSettingPopup(v);
        } else if (v == warningView) {
            startActivity(new Intent(getActivity(), AlarmActivity.class));
        } else {
            // Icon taps fall through to here; deviceType stays -1 and title empty only if the view
            // matches none of the five icons.
            String title = "";
            int deviceType = -1;

            // Type codes sent to the detail screen: load 0, grid 1, battery 2, PV 3, controller 4.
            if (loadIcon == v) {
                deviceType = 0;
                title = getString(R.string.load);
            }
            if (pvIcon == v) {
                deviceType = 3;
                title = getString(R.string.pv);
            }
            if (gridIcon == v) {
                deviceType = 1;
                title = getString(R.string.grid);
            }
            if (batteryIcon == v) {
                deviceType = 2;
                title = getString(R.string.battery);
            }
            if (controllerIcon == v) {
                deviceType = 4;
                title = getString(R.string.controller);
            }
            Intent intent = new Intent(getActivity(), DeviceDetailPagerActivity.class);
            intent.putExtra(DeviceDetailPagerActivity.extraTitleKey, title);
            intent.putExtra(DeviceDetailPagerActivity.extraTypeKey, deviceType);

            // The intent is built first, but nothing starts unless both a datalogger and a device
            // are selected; each missing one gets its own toast.
            if (selectedCollector == null) {
                ToastUtil.showLongToast(getActivity(), getActivity().getString(R.string.account_no_datalogger));
                return;
            }
            if (selectedDevice == null) {
                ToastUtil.showLongToast(getActivity(), getActivity().getString(R.string.account_no_device));
                return;
            }
            intent.putExtra(DeviceDetailPagerActivity.extraPnKey, selectedCollector.pn);
            // devcode is an int and is sent as a String extra by concatenating it with an empty
            // string.
            intent.putExtra(DeviceDetailPagerActivity.extraDevcodeKey, "" + selectedDevice.devcode);
            intent.putExtra(DeviceDetailPagerActivity.extraDevaddrKey, selectedDevice.devaddr);
            intent.putExtra(DeviceDetailPagerActivity.extraSnKey, selectedDevice.sn);
            startActivity(intent);
        }
    }


    @Override
    public void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this);
        // A null token removes every pending callback and message, including any queued refresh
        // task.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isShown = !hidden;
        if (isShown) {
            loadPlants();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isShown = false;
    }


    @Override
    public void onResume() {
        super.onResume();
        isShown = true;
    }


    /**
     * A value above zero sets both flags, below zero sets only playAnimation, and zero or an
     * unparsable value leaves both false, which stops the flow. For example val "1.5" on
     * GRID_ACTIVE_POWER runs the top right top_bottom frames, while "-1.5" runs the bottom_top
     * frames; on BATTERY_ACTIVE_POWER the mapping is the other way round, positive running
     * bottom_top. Energy keys reach the last branch and are only logged.
     */
    private void animateByItem(DataItem item) {
        boolean playAnimation = false;
        boolean inverseAnimation = false;
        try {
            float numVal = Float.parseFloat(item.val);

            // A non-zero value animates; its sign picks the flow direction
            if (numVal > 0) {
                playAnimation = true;
                inverseAnimation = true;
            }
            if (numVal < 0) {
                playAnimation = true;
                inverseAnimation = false;
            }
        } catch (Exception ex) {
            // A parse failure is only logged; the finally block still runs with both flags false,
            // so the matching animation is stopped.
            Logger.error("parse error:", ex);
        } finally {
            if ("LOAD_ACTIVE_POWER".equals(item.par)) {
                setBottomRightAnimating(playAnimation);
            } else if ("GRID_ACTIVE_POWER".equals(item.par)) {
                // Both grid directions are stopped first, so at most one top right animation runs
                // afterwards.
                setTopRightInverseAnimating(false);
                setTopRightAnimating(false);
                if (inverseAnimation) {
                    setTopRightAnimating(playAnimation);
                } else {
                    setTopRightInverseAnimating(playAnimation);
                }
            } else if ("BATTERY_ACTIVE_POWER".equals(item.par)) {
                // Same reset for the battery image before one direction is started.
                setBottomLeftAnimating(false);
                setBottomLeftInverseAnimating(false);
                if (inverseAnimation) {
                    setBottomLeftInverseAnimating(playAnimation);
                } else {
                    setBottomLeftAnimating(playAnimation);
                }
            } else if ("PV_OUTPUT_POWER".equals(item.par)) {
                setTopLeftAnimating(playAnimation);
            } else {
                Logger.error("animation,》》》》》》:", item.par);
            }
        }
    }

    /**
     * With a null bean every parameter view is reset to zero, formatted through trimToOneDecimal
     * with kW or kWh, and each key gets a fresh DataItem carrying only its par. Otherwise each
     * returned item is matched to the view keys ignoring case; the unit is kW, kWh for energy
     * keys, or the item's own unit when it has one. For example LOAD_ENERGY_TODAY with val "3.256"
     * and no unit is shown as the trimmed value followed by " kWh".
     */
    void updateParamViews(KeyParamDataBean keyParamDataBean) {
        if (keyParamDataBean == null) {
            for (String key : powerViews.keySet()) {
                TextView v = powerViews.get(key);
                String unit = "kW";
                if (energyViews.containsKey(key)) {
                    unit = "kWh";
                }
                v.setText(EnergyFormatter.trimToOneDecimal("0.000") + " " + unit);

                // The DataItem is an inner class, so a KeyParamDataBean instance is needed to
                // create one.
                DataItem item = new KeyParamDataBean().new DataItem();
                item.par = key;
                animateByItem(item);
            }
            return;
        }
        List<DataItem> pars = keyParamDataBean.pars;
        if (pars != null) {
            for (DataItem item : pars) {
                for (String key : powerViews.keySet()) {
                    if (key.equalsIgnoreCase(item.par)) {
                        TextView v = powerViews.get(key);

                        Logger.debug("能量了"+key+"==="+item.val+"==="+item.unit);

                        String unit = "kW";
                        if (energyViews.containsKey(key)) {
                            unit = "kWh";
                        }
                        if (item.unit != null) {
                            unit = item.unit;
                        }
                        v.setText(EnergyFormatter.trimToOneDecimal(item.val) + " " + unit);

                        animateByItem(item);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the view's background is an AnimationDrawable; otherwise it starts or
     * stops that drawable's frames.
     */
    private void setAnimating(final ImageView animationView, final boolean animation) {
        Drawable drawable = animationView.getBackground();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            if (animation) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    private void setTopLeftAnimating(boolean animating) {
        // The background is set before animating so setAnimating acts on this frame set; each call
        // swaps in a new background for the image.
        topLeftImage.setBackgroundResource(R.drawable.top_left_top_bottom_frame);
        setAnimating(topLeftImage, animating);
    }

    private void setTopRightAnimating(boolean animating) {
        topRightImage.setBackgroundResource(R.drawable.top_right_top_bottom_frame);
        setAnimating(topRightImage, animating);
    }

    private void setTopRightInverseAnimating(boolean animating) {
        topRightImage.setBackgroundResource(R.drawable.top_right_bottom_top_frame);
        setAnimating(topRightImage, animating);
    }

    private void setBottomRightAnimating(boolean animating) {
        bottomRightImage.setBackgroundResource(R.drawable.bottom_right_top_bottom_frame);
        setAnimating(bottomRightImage, animating);
    }

    private void setBottomLeftInverseAnimating(boolean animating) {
        bottomLeftImage.setBackgroundResource(R.drawable.bottom_left_bottom_top_frame);
        setAnimating(bottomLeftImage, animating);
    }

    private void setBottomLeftAnimating(boolean animating) {
        bottomLeftImage.setBackgroundResource(R.drawable.bottom_left_top_bottom_frame);
        setAnimating(bottomLeftImage, animating);
    }

    /**
     * Fetches the plant list; the result is handled by a PlantQueryCallback holding this fragment.
     */
    final void loadPlants() {
        String url = ApiClient.buildPublicUrl(getActivity(), "&action=webQueryPlants");
        OkHttpUtils.get().url(url)
                .tag(this)
                .build()
                .execute(new PlantQueryCallback(this));
    }


    private void showSettingPopup(final View anchor) {
        // The popup offers a refresh entry and a delete-datalogger entry; both listeners get the
        // popup along with the fragment.
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.setting_home_popup, null);
        // Both sizes wrap the content; true makes the popup focusable.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        LinearLayout lLayoutRefresh = (LinearLayout) contentView.findViewById(R.id.ll_refresh);
        LinearLayout lLayoutDeleDatalogger = (LinearLayout) contentView.findViewById(R.id.ll_dele_datalogger);

        lLayoutRefresh.setOnClickListener(new PopupRefreshClickListener(this, popupWindow));
        lLayoutDeleDatalogger.setOnClickListener(new ShowConfirmDialogListener(this, popupWindow));

        popupWindow.setTouchable(true);
        // Touch events on the popup first pass through a TouchIgnoreListener built on this
        // fragment.
        popupWindow.setTouchInterceptor(new TouchIgnoreListener(this));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.set_bg));
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Precondition: selectedPlant must be set, since its pid is read without a null check.
     */
    final void loadPlantDeviceView() {
        String param = "&action=queryPlantDeviceView&plantid=" + selectedPlant.pid;
        String url = ApiClient.buildPublicUrl(getActivity(), param);
        OkHttpUtils.get().url(url)
                .tag(this)
                .build()
                .execute(new CollectorCallback(this));
    }

    /**
     * Returns without a request until both a collector and a device are selected.
     */
    final void loadDeviceParams() {
        if (selectedCollector == null || selectedDevice == null) {
            return;
        }

        // Joins every powerViews key with commas and drops the trailing comma, e.g. "A,B," becomes
        // "A,B"; the order follows HashMap iteration and is not fixed.
        String params = "";
        for (String key : powerViews.keySet()) {
            params = params + key + ",";
        }

        if (params.endsWith(",")) {
            params = params.substring(0, params.length() - 1);
        }
        String pn = selectedCollector.pn;
        String devaddr = selectedDevice.devaddr;
        int devcode = selectedDevice.devcode;

        String param = CryptoUtil.format("&action=queryDeviceKeyParameterLastData&parameter=%s&pn=%s&sn=%s&devaddr=%s&devcode=%s",
                params, pn, selectedDevice.sn, devaddr, devcode);

        String url = ApiClient.buildPublicUrl(getActivity(), param);
        OkHttpUtils.get().url(url)
                .tag(this)
                .build()
                .execute(new KeyParamCallback(this));
    }

    final void deleteDatalogger() {
        if (selectedCollector == null) {
            ToastUtil.showLongToast(getActivity(), getActivity().getString(R.string.account_no_datalogger));
            return;
        }
        String param = CryptoUtil.format("&action=delCollector&pn=%s", selectedCollector.pn);
        // Unlike the other requests here, the URL comes from buildWsUrl rather than
        // buildPublicUrl.
        String url = ApiClient.buildWsUrl(getActivity(), param);

        OkHttpUtils.get().url(url)
                .tag(this)
                .build()
                .execute(new DeleteDataloggerCallback(HomeFragment.this));
    }

}
