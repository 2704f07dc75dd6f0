/*
 * Shows a static about screen: the title text is set in initData, and tapping the back area
 * finishes the activity.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private View backLayout;

    @Override
    protected void initListeners() {
        // backLayout must already be looked up by initViews, or this call throws a
        // NullPointerException.
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleTv = findViewById(R.id.tv_title);
        backLayout = findViewById(R.id.rl_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleTv.setText(R.string.page_about);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener, so any other view reaching here is
        // ignored.
        if (v == backLayout) {
            finish();
        }
    }

}
