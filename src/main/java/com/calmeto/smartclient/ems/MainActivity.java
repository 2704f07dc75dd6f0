/*
 * Main screen: onCreate shows the activity_main layout, asks for an update check with false, and
 * wires the tv text view so that each tap starts a login request; the BaseActivity hooks are left
 * empty.
 */
package com.calmeto.smartclient.ems;

import android.os.Bundle;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;

public class MainActivity extends BaseActivity {

    /**
     * Fully qualified class name, also used as the log tag by LoginCallback.
     */
    static final String TAG = MainActivity.class.getName();

    private TextView textView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        checkForUpdate(false);

        textView = (TextView)findViewById(R.id.tv);
        textView.setOnClickListener(new MainClickListener(this));
    }
}
