/*
 * Runs a three-step link check (inverter–collector, collector–router, router–server) and restarts
 * the collector, both over a bound ModbusTCPService. initData binds the service and puts every
 * segment into its neutral state. The two buttons send a diagnosis frame or a reboot command; each
 * is built with a DefaultResponseHandler that is given the activity's handler. Replies come back
 * as Messages and go to handleDiagnoseResult or handleRebootResult. A diagnosis reply's
 * comma-separated status string redraws the three segments, and onDestroy unbinds the service and
 * drops any queued messages.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.powerstorage.link.collector.DefaultResponseHandler;
import com.calmeto.powerstorage.link.protocol.RawPdu;
import com.calmeto.powerstorage.link.protocol.StatusPdu;
import com.calmeto.powerstorage.link.protocol.StringPdu;
import com.calmeto.powerstorage.link.protocol.modbus.CommandFrame;
import com.calmeto.powerstorage.link.protocol.modbus.FrameConfig;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.smartclient.ems.nicest.R;

public class LinkDiagnosisActivity extends AnimateBaseActivity implements View.OnClickListener{
    static final String TAG = LinkDiagnosisActivity.class.getName();
    //逆变器采集器,采集器路由器,路由器服务器
private ProgressBar inverterCollectorProgress,routerCollectorProgress,routerServerProgress;
private ImageView inverterCollectorIcon,routerCollectorIcon,routerServerIcon;
/**
 * Advice panels stay hidden after a reset and are shown only when a diagnosis result marks that
 * segment as failed.
 */
private View inverterCollectorAdvise,routerCollectorAdvise,routerServerAdvise;

private Button rediagnoseButton,restartButton,networkSettingButton;

private TextView mainTitle,actionText,subTitle,subTitleVersion;
private ImageView backIcon;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        inverterCollectorProgress = (ProgressBar)findViewById(R.id.pb_inverter_collector_status);
        inverterCollectorIcon =(ImageView)findViewById(R.id.iv_inverter_collector_status_disconnected) ;
        routerCollectorProgress = (ProgressBar)findViewById(R.id.pb_collector_router_status);
        routerCollectorIcon = (ImageView)findViewById(R.id.iv_collector_router_status_disconnected);
        routerServerProgress = (ProgressBar)findViewById(R.id.pb_router_server_status);
        routerServerIcon = (ImageView)findViewById(R.id.iv_router_server_status_disconnected);
        inverterCollectorAdvise =findViewById(R.id.ll_inverter_collector_connect_advise);
        routerCollectorAdvise = findViewById(R.id.ll_collector_router_connect_advise);
        routerServerAdvise = findViewById(R.id.ll_router_server_connect_advise);
        restartButton = (Button)findViewById(R.id.btn_restart);
        rediagnoseButton = (Button)findViewById(R.id.btn_rediagnose);
        networkSettingButton = (Button)findViewById(R.id.btn_network_setting);
        actionText = (TextView)findViewById(R.id.tv_action);
        backIcon = (ImageView)findViewById(R.id.iv_back);
        mainTitle =(TextView)findViewById(R.id.tv_main_title);
        subTitleVersion = (TextView)findViewById(R.id.tv_sub_title_v);
        subTitle = (TextView)findViewById(R.id.tv_sub_title);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.fragment_link_diagnosis_local);
    }

    @Override
    protected void initData() {
        mainTitle.setVisibility(View.VISIBLE);
        subTitleVersion.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        mainTitle.setText(getString(R.string.connect_link_diagnose));
        Intent service = new Intent(this, ModbusTCPService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, so diagnosis can work
        // without a separate start call; the binding is released in onDestroy.
        this.bindService(service, serviceConnection, BIND_AUTO_CREATE);
        // Draws the neutral state before any reply has arrived, so stale layout defaults never
        // show as results.
        resetStatusViews();
    }

    @Override
    protected void initListeners() {
        rediagnoseButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        networkSettingButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rediagnose:
                // Relabels the button before sending; the label stays changed for later presses.
                rediagnoseButton.setText(getString(R.string.network_rediagnose));
             sendDiagnosisRequest();
                break;
            case R.id.btn_restart:
                restartCollector();
                break;
            case R.id.tv_action:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_network_setting:
                //网络设置
                finish();
            default:
                break;
        }
   }

    /**
     * Both request methods do nothing while this is null, so a button press before the binding
     * completes sends nothing and shows no message.
     */
    ModbusTCPService modbusService;
    private ServiceConnection serviceConnection = new LinkDiagnosisServiceConnection(this);
    /**
     * Both request methods pass this handler to their DefaultResponseHandler; onDestroy clears its
     * queue.
     */
    private Handler handler = new LinkDiagnosisHandler(this);

    /**
     * msg.arg1 picks the tip: 1 is timeout, 2 is error status, 3 is busy. Any other value leaves
     * the message empty, and a toast with empty text is still shown.
     */
    void showResultTip(Message msg) {
        String message = "";
        switch (msg.arg1) {
            case 1:
                message = getString(R.string.collector_result_tip_timeout);
                break;
            case 2:
                message = getString(R.string.collector_result_tip_error_status);
                break;
            case 3:
                message = getString(R.string.collector_result_tip_busy);
                break;
            default:
                break;
        }
        showToast(message);
    }

    private void showToast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects at least three comma-separated integers, one per segment in the order
     * inverter–collector, collector–router, router–server. Empty or null input changes nothing.
     * Too few fields or non-numeric text throws from the array access or parseInt. For example,
     * "1,0,2" marks the first two segments connected and the third failed.
     */
    private void updateStatus(String value) {
        Log.d(TAG,value+"");
        if (!TextUtils.isEmpty(value)) {
            String[] statusArray = value.split(",");
            int iInverterCollectorStatus = Integer.parseInt(statusArray[0]);
            int iCollectorRouterStatus = Integer.parseInt(statusArray[1]);
            int iRouterServerStatus = Integer.parseInt(statusArray[2]);
            //逆变器和采集器
            if (iInverterCollectorStatus > 0) {
                // The first field means connected when it is greater than zero, but the other two
                // mean connected only when they equal zero, so the same number can read
                // differently per segment.
                inverterCollectorIcon.setVisibility(View.INVISIBLE);
                inverterCollectorProgress.setProgress(10);
                inverterCollectorAdvise.setVisibility(View.GONE);
            }else {
                inverterCollectorIcon.setVisibility(View.VISIBLE);
                inverterCollectorProgress.setProgress(5);
                inverterCollectorAdvise.setVisibility(View.VISIBLE);
            }
            //采集器和路由器
            if (iCollectorRouterStatus == 0) {
                // A value of zero here hides the failure icon and the advice panel and fills the
                // bar to 10.
                routerCollectorIcon.setVisibility(View.INVISIBLE);
                routerCollectorProgress.setProgress(10);
                routerCollectorAdvise.setVisibility(View.GONE);
            }else {
                routerCollectorIcon.setVisibility(View.VISIBLE);
                routerCollectorProgress.setProgress(5);
                routerCollectorAdvise.setVisibility(View.VISIBLE);
            }
            //路由器和服务器
            if (iRouterServerStatus == 0) {
                routerServerIcon.setVisibility(View.INVISIBLE);
                routerServerProgress.setProgress(10);
                routerServerAdvise.setVisibility(View.GONE);
            }else {
                routerServerIcon.setVisibility(View.VISIBLE);
                routerServerProgress.setProgress(5);
                routerServerAdvise.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Acts only when msg.arg1 is 0; other arg1 values are ignored here. The obj is cast to
     * StringPdu, so any other payload type throws. A pdu.code of 0 shows a success toast and
     * passes pdu.dat to updateStatus, and any other code shows only the failure toast.
     */
    final void handleDiagnoseResult(Message msg) {
        if (msg.arg1 == 0) {
            StringPdu pdu = (StringPdu) msg.obj;
            if (pdu.code == 0) {
                String value = pdu.dat;
                showToast(getString(R.string.collector_result_tip_success_diagnose));
                updateStatus(value);
            } else {
                //失败
                showToast(getString(R.string.network_set_resp_tip_failed));
            }
        }
    }

    /**
     * Same gate as handleDiagnoseResult: arg1 must be 0 and obj must be a StatusPdu. Its status
     * field decides between the reboot-success toast and the generic failure toast.
     */
    final void handleRebootResult(Message msg) {
        if (msg.arg1 == 0) {
            StatusPdu statusPdu = (StatusPdu) msg.obj;
            if (statusPdu.status == 0) {
                //成功
                showToast(getString(R.string.collector_result_tip_success_reboot));
            } else {
                //失败
                showToast(getString(R.string.network_set_resp_tip_failed));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding in onDestroy pairs with the bindService call in initData.
        unbindService(serviceConnection);
        // A null token removes every pending message and callback, so no reply handled after
        // teardown touches views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Neutral state: failure icons visible and bars at 5 as in a failure, but advice panels
     * hidden, which tells it apart from a reported failure.
     */
    private void resetStatusViews() {
        inverterCollectorIcon.setVisibility(View.VISIBLE);
        inverterCollectorProgress.setProgress(5);
        inverterCollectorAdvise.setVisibility(View.GONE);

        routerCollectorIcon.setVisibility(View.VISIBLE);
        routerCollectorProgress.setProgress(5);
        routerCollectorAdvise.setVisibility(View.GONE);

        routerServerIcon.setVisibility(View.VISIBLE);
        routerServerProgress.setProgress(5);
        routerServerAdvise.setVisibility(View.GONE);
    }

    /**
     * Sends nothing when the service is not bound yet.
     */
    private void restartCollector() {
        if (modbusService != null) {
            // stopDevice() is called before every send, both here and in sendDiagnosisRequest.
            modbusService.stopDevice();
            //命令29: 重启采集器
            CommandFrame frame = new CommandFrame((byte) 29, String.valueOf(1));
            // The response handler takes 0 as its first argument here and 1 in
            // sendDiagnosisRequest, while both share the second value 2 and the same activity
            // handler. A false return from sendRequest means the frame was not queued, and the
            // error-status toast is shown at once instead of waiting for a reply.
            if (!modbusService.sendRequest(frame,
                    new DefaultResponseHandler(0, 2, handler))) {
                showToast(getString(R.string.collector_result_tip_error_status));
            }
        }
    }

    /**
     * Builds a raw frame with tid 1, devcode 1, devaddr -1 and the single data byte 0x30, and
     * sends it with the diagnosis reply id 1. A false return from send shows the error-status
     * toast.
     */
    public void sendDiagnosisRequest() {
        // Like restartCollector, a press before the service is bound does nothing.
        if (modbusService != null) {
            modbusService.stopDevice();
            RawPdu pdu = new RawPdu();
            pdu.header = new FrameConfig();
            byte[] value = new byte[] {0x30};
            pdu.pars = value;
            if (!modbusService.sendRequest(pdu,
                    new DefaultResponseHandler(1, 2, handler))) {
                showToast(getString(R.string.collector_result_tip_error_status));
            }
        }
    }
}
