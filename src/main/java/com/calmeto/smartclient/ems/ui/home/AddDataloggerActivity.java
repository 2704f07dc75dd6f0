/*
 * Collects a datalogger serial number and an optional alias, prefilled from a scanned code passed
 * in the launching intent, and submits them to the server. There are two request builders.
 * addDistCollector sends the pair through ApiClient.buildVendorPublicUrl, and showUpdateDialog
 * sends it through ApiClient.buildOwnerWsUrl together with the plant id from EXTRA_PID. Both hand
 * the response to AddDataloggerCallback and tag the request with the activity, so onDestroy can
 * cancel whatever is still pending.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.os.Bundle;
import com.zhy.http.okhttp.OkHttpUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 添加采集器
 */
public class AddDataloggerActivity extends BaseActivity {

    public static final String EXTRA_PID = AddDataloggerActivity.class.getName() + ".EXTRA_PID";
    private String pn, pid = "";

    private RelativeLayout backLayout;
    EditText pnEdit;
    private EditText aliasEdit;
    private Button addButton;

    private TextView titleTv;

    String disList = "";

    String emptyText = "";

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(new AddDataloggerSubmitListener(this));
        backLayout.setOnClickListener(new AddDataloggerCloseListener(this));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        pnEdit = (EditText) findViewById(R.id.et_pn);
        aliasEdit = (EditText) findViewById(R.id.et_alias);
        addButton = (Button) findViewById(R.id.btn_add_datalogger);
        titleTv = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_datalogger;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleTv.setText(R.string.home_add_datalogger);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //获取扫码的pn
            pn = getIntent().getExtras().getString("code");
            pid = getIntent().getExtras().getString(EXTRA_PID);
            disList = extras.getString("dislist");
            if (null != pn) {
                pnEdit.setText(pn);
            }
        }
    }

    /**
     * Reads both fields at call time, so edits made after launch are sent; only the alias is
     * URL-encoded, and the serial goes into the query as typed.
     */
    final void addDistCollector() {
        String distPN = pnEdit.getText().toString();
        String distAlias = aliasEdit.getText().toString();
        try {
            // Encoding keeps spaces and ampersands in the alias from breaking the query, so "My
            // logger" becomes "My+logger"; if encoding throws, the raw alias is sent.
            distAlias = URLEncoder.encode(distAlias, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String param = CryptoUtil.format("&action=distAddCollector&pn=%s&alias=%s", distPN, distAlias);
        String url = ApiClient.buildVendorPublicUrl(this, param);
        OkHttpUtils.get().url(url).tag(this).build().execute(new AddDataloggerCallback(this));
    }

    final void showUpdateDialog() {
        String dsnName = aliasEdit.getText().toString();
        String dsn = pnEdit.getText().toString();
        try {
            dsnName = URLEncoder.encode(dsnName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Joins serial and alias with a comma; a comma inside the alias has already been encoded
        // to %2C, so the value holds exactly one separator, e.g. "ABC123,My+logger".
        String data = dsn + "," + dsnName;
        String sign = CryptoUtil.format("&action=addCollectorV2&pid=%s&collectors=%s", pid, data);
        String url = ApiClient.buildOwnerWsUrl(this, sign);
        OkHttpUtils.get().url(url).tag(this).build().execute(new AddDataloggerCallback(this));
    }

    @Override
    protected void onDestroy() {
        // Cancels every request started with tag(this), so no callback runs against a destroyed
        // activity.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
