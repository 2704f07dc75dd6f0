/*
 * Shows the latest readings of one device as a list of data items. initData reads the device
 * identifiers, title and detail type from the intent, shows the loading dialog and sends
 * querySPDeviceLastData. The response goes to DeviceDetailCallback, and fillItems copies the item
 * group that matches the detail type into the list backing the adapter. Pending requests and
 * handler messages are dropped in onDestroy.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.os.Bundle;
import com.zhy.http.okhttp.OkHttpUtils;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.entity.EnergySystemDataBean;
import com.calmeto.smartclient.ems.entity.EnergySystemDataBean.DataItem;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.Language;
import com.calmeto.smartclient.ems.net.LocaleUtil;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备详情
 */
public class DeviceDetailActivity extends BaseActivity {

    /**
     * Extra keys are the class name plus a suffix, so callers must use these constants rather than
     * plain strings.
     */
    public static final String EXTRA_TITLE = DeviceDetailActivity.class.getName() + ".EXTRA_TITLE_DEVICE_DETAIL";
    public static final String EXTRA_TYPE = DeviceDetailActivity.class.getName() + ".EXTRA_TYPE_DEVICE_DETAIL";

    public static final String EXTRA_PN = DeviceDetailActivity.class.getName() + ".EXTRA_PN_DETAIL";
    public static final String EXTRA_DEVCODE = DeviceDetailActivity.class.getName() + ".EXTRA_DEVCODE_DETAIL";
    public static final String EXTRA_DEVADDR = DeviceDetailActivity.class.getName() + ".EXTRA_DEVADDR_DETAIL";
    public static final String EXTRA_SN = DeviceDetailActivity.class.getName() + ".EXTRA_SN_DETAIL";


    private TextView titleTv;
    private View backLayout;

    private String title;
    private String pn, devcode, devaddr, sn,langCode;

    TextView noRecordTv;
    TextView updateTimeTv;
    ListView listView;
    DataItemAdapter adapter;
    private List<DataItem> dataItems = new ArrayList<DataItem>();

    /**
     * Selects which item group fillItems shows; it is -1 when the extra is missing, which matches
     * no group.
     */
    int detailType = -1;

    /**
     * onDestroy calls removeCallbacksAndMessages(null), which clears anything posted to this
     * handler.
     */
    Handler handler = new Handler();

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(new DeviceDetailCloseListener(this));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleTv = findViewById(R.id.tv_title);
        updateTimeTv = findViewById(R.id.tv_update_time);

        listView = findViewById(R.id.lv_device_detail);
        backLayout = findViewById(R.id.rl_back);

        noRecordTv = (TextView) findViewById(R.id.tv_no_record);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devicde_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            detailType = getIntent().getIntExtra(EXTRA_TYPE, -1);

            pn = getIntent().getStringExtra(EXTRA_PN);
            devcode = getIntent().getStringExtra(EXTRA_DEVCODE);
            devaddr = getIntent().getStringExtra(EXTRA_DEVADDR);
            sn = getIntent().getStringExtra(EXTRA_SN);
        }
        // The locale index picks a Language constant whose toString value is sent as i18n; the
        // index must lie within Language.values() or this throws.
        langCode = Language.values()[LocaleUtil.currentLocaleIndex()].toString();
        titleTv.setText(title);
        adapter = new DataItemAdapter(this, this, dataItems);
        listView.setAdapter(adapter);

        DialogUtil.showDialog(loadingDialog);
        showUpdateDialog();
    }

    /**
     * Clears the list first, so a missing group or an unknown type leaves it empty. It only fills
     * dataItems, the list given to the adapter, and does not notify the adapter itself.
     */
    void fillItems(int type, EnergySystemDataBean dataResult) {
        dataItems.clear();
        if (dataResult != null && dataResult.pars != null) {
            // Type 0 combines two groups, by_ then bc_, either of which may be absent; the other
            // types each show one group.
            if (type == 0) {
                if (dataResult.pars.by_ != null)
                    dataItems.addAll(dataResult.pars.by_);
                if (dataResult.pars.bc_ != null)
                    dataItems.addAll(dataResult.pars.bc_);
            }
            if (type == 2) {// Battery
                if (dataResult.pars.bt_ == null)
                    return;
                dataItems.addAll(dataResult.pars.bt_);
            }
            if (type == 3) {// Solar
                if (dataResult.pars.pv_ == null)
                    return;
                dataItems.addAll(dataResult.pars.pv_);
            }
            if (type == 1) {// Grid
                if (dataResult.pars.gd_ == null)
                    return;
                dataItems.addAll(dataResult.pars.gd_);
            }
            if (type == 4) {// System
                if (dataResult.pars.sy_ != null)
                    dataItems.addAll(dataResult.pars.sy_);
            }
        }
    }

    final void showUpdateDialog() {
        // Requests the latest data for the four device identifiers read in initData and the
        // current language.
        String sign = CryptoUtil.format("&action=querySPDeviceLastData&pn=%s&devcode=%s&devaddr=%s&sn=%s&i18n=%s",
                pn, devcode, devaddr, sn,langCode);
        String url = ApiClient.buildPublicUrl(this, sign);
        OkHttpUtils.get().url(url).tag(this).build().execute(new DeviceDetailCallback(this));
    }


    @Override
    protected void onDestroy() {
        // Drops all pending handler posts and cancels tagged requests before the activity goes
        // away, so neither touches destroyed views.
        handler.removeCallbacksAndMessages(null);
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
