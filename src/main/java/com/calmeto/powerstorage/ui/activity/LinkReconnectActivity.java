/*
 * Helps the user bring the phone back onto the collector's Wi-Fi network. The collector's SSID
 * comes from the "link_ssid_info" preferences. initData registers a Wi-Fi state receiver, scans,
 * and fills the list. If the phone is already on the saved SSID, it opens LinkDiagnosisActivity
 * and finishes. Otherwise it shows the current SSID and its signal level. Tapping the saved SSID
 * in the list opens a password dialog, and any other entry shows a wrong-SSID toast. The list is
 * rescanned on every resume, and the receiver is unregistered in onDestroy.
 */
package com.calmeto.powerstorage.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.powerstorage.link.wifi.WiFiAdmin;
import com.calmeto.powerstorage.ui.adapter.WifiListAdapter;
import com.calmeto.powerstorage.ui.fragment.LinkFragment;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkReconnectActivity extends AnimateBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //当前SSID TextView
TextView ssidText,linkStatusText;
    //Wifi列表
    private ListView wifiListView;
    //打开系统Wifi设置
    private TextView systemLinkTip,tipsText,mainTitle;
    //连接状态
    ImageView linkStatusIcon;
    //返回,获取帮助
    private ImageView backIcon,helpIcon;
    //重置
    private TextView actionText;
    //按钮容器
    private View buttonContainer;
    /**
     * The adapter is built over wifiScanResults, and refreshes refill that same list object
     * instead of replacing it.
     */
    private WifiListAdapter wifiAdapter;
    List<HashMap<String, String>> wifiScanResults = new ArrayList<HashMap<String, String>>();

    //wifi连接
    WiFiAdmin wifiHelper;
    //Wifi连接状态
    NetworkInfo.State wifiState;
    //当前连接的SSID
    String currentSsid;
    //已连接的SSID
    String savedSsid;
    //信号强度
    int[] signalIcons = {
            R.drawable.link_wifi_rssi_middle_green_0,
            R.drawable.link_wifi_rssi_middle_green_1,
            R.drawable.link_wifi_rssi_middle_green_2,
            R.drawable.link_wifi_rssi_middle_green_3,
            R.drawable.link_wifi_rssi_middle_green_4};
    //加密Wifi信号图标
    int[] lockIcons = {
            R.drawable.link_wifi_lock_0,
            R.drawable.link_wifi_lock_1,
            R.drawable.link_wifi_lock_2,
            R.drawable.link_wifi_lock_3,
            R.drawable.link_wifi_lock_4,};
    
     protected static final String TAG = LinkReconnectActivity.class.getName();
    /**
     * Registered in initData and unregistered in onDestroy, so both calls must stay paired.
     */
    private BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ssidText =(TextView)findViewById(R.id.tv_ssid);
        linkStatusText = (TextView)findViewById(R.id.tv_wifi_link_status);
        linkStatusIcon = (ImageView)findViewById(R.id.iv_wifi_link_status);
        wifiListView = (ListView)findViewById(R.id.lv_wifi_list);
        systemLinkTip =(TextView)findViewById(R.id.tv_system_link_tip);
        backIcon = (ImageView)findViewById(R.id.iv_back);
        actionText = (TextView) findViewById(R.id.tv_action);
        tipsText = (TextView)findViewById(R.id.tv_tips);
        helpIcon = (ImageView)findViewById(R.id.iv_help);
        mainTitle = (TextView)findViewById(R.id.tv_main_title);
        findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        buttonContainer =findViewById(R.id.ll_btn_container);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.fragment_link_reconnect_local);
    }

    @Override
    protected void initData() {
        //注册Wifi监听，监听wifi信号，状态..
        wifiHelper = new WiFiAdmin(this, "WIFI");
        // The filter comes from WiFiAdmin.createStateFilter, so which broadcasts reach
        // wifiReceiver is decided there.
        registerReceiver(wifiReceiver, WiFiAdmin.createStateFilter());

        //进行Wifi扫描
        wifiScanResults.clear();
        wifiScanResults.addAll(wifiHelper.scan());
        wifiAdapter = new WifiListAdapter(this, wifiScanResults);
        wifiListView.setAdapter(wifiAdapter);

        actionText.setVisibility(View.GONE);
        actionText.setText(R.string.reconnect_reset);
        backIcon.setVisibility(View.VISIBLE);
        helpIcon.setVisibility(View.GONE);
        systemLinkTip.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.GONE);
        tipsText.setText(getString(R.string.reconnect_fail_tip));

        mainTitle.setText(R.string.collector_reconnect);

        // An empty default means that with no saved value, only an SSID that is itself empty can
        // match.
        savedSsid=this. getSharedPreferences("link_ssid_info",MODE_PRIVATE).getString(LinkFragment.SSID_KEY,"");
        WifiInfo currentWifi = wifiHelper.getConnectionInfo();
        // With no connection info, the screen shows unknown SSID, a connecting label and the
        // weakest signal icon.
        if (currentWifi == null) {
            ssidText.setText(getString(R.string.connect_ssid_unknown));
            linkStatusText.setText(getString(R.string.connect_wifi_connecting));
            linkStatusIcon.setImageResource(R.drawable.link_wifi_rssi_middle_green_0);
            
    }else {
            String wifiSSID = currentWifi.getSSID();//ssid
        // Already on the collector's network: it goes straight to diagnosis and closes this
        // screen, so the rest of the header is never filled.
        if (ssidMatches(wifiSSID,savedSsid)) {
            openActivity(LinkDiagnosisActivity.class,null);
            finish();
        }else {
            if (TextUtils.isEmpty(wifiSSID)) {
                ssidText.setText(getString(R.string.connect_ssid_unknown));
            }else {
                ssidText.setText(wifiHelper.stripQuotes(wifiSSID));
            }
            // The RSSI maps to a level from 0 to 4, which is a valid index into signalIcons.
            int index = WifiManager.calculateSignalLevel(currentWifi.getRssi(),5);
            linkStatusIcon.setImageResource(signalIcons[index]);
            linkStatusText.setText(getString(R.string.connect_wifi_connected));
        }
    }

    }

    @Override
    protected void initListeners() {
        systemLinkTip.setOnClickListener(this);
        wifiListView.setOnItemClickListener(this);
        backIcon.setOnClickListener(this);
        actionText.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
 }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回
                finish();
                break;
            case R.id.tv_action:
                finish();
                break;
            case R.id.tv_system_link_tip:
                //系统连接
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            default:
                break;
        }
    }

    

    /**
     * Compares SSIDs whether or not they carry the double quotes that WifiInfo.getSSID adds. A
     * side gets quotes only when it neither starts nor ends with one, so abc and "abc" both become
     * "abc" and match. Null on either side never matches. The comparison is exact and
     * case-sensitive.
     */
    private boolean ssidMatches(String ssid1, String ssid2) {
        if (ssid1 == null || ssid2 == null) return false;

        if (!(ssid1.startsWith("\"") || ssid1.endsWith("\""))) {
            ssid1 = '"' + ssid1 + '"';
        }
        if (!(ssid2.startsWith("\"") || ssid2.endsWith("\""))) {
            ssid2 = '"' + ssid2 + '"';
        }

        return ssid1.equals(ssid2);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The list entry's SSID is quoted here, and ssidMatches then leaves it as is, so it
        // compares equal to a saved value with or without quotes.
        String wifiName = '"' + wifiScanResults.get(position).get("SSID") + '"';
        if (ssidMatches(wifiName, savedSsid)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(getString(R.string.input_pwd));
            EditText et = new EditText(this);
            // The field starts with preset text that the user can edit before confirming.
            et.setText("12345678");
            dialog.setView(et);
            dialog.setCancelable(true);
            // The listener receives the text field and the tapped list position, so it reads the
            // entered value only when confirm is pressed.
            dialog.setPositiveButton(getString(R.string.confirm_local), new WifiConnectClickListener(this, et, position));
            dialog.create().show();
        } else {
            Toast.makeText(this, getString(R.string.reconnect_wrong_ssid), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every return to the screen, for example after the system Wi-Fi settings were
        // opened.
        refreshWifiList();
    }

    /**
     * Relies on wifiHelper and wifiAdapter being set in initData. The list is cleared and refilled
     * in place, keeping the object handed to the adapter, and notifyDataSetChanged then redraws
     * the rows.
     */
    private void refreshWifiList() {
        wifiScanResults.clear();
        wifiScanResults.addAll(wifiHelper.scan());
        wifiAdapter.notifyDataSetChanged();
    }
}
