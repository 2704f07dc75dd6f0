/*
 * Shows a help page whose third tip has a clickable inline phrase. initData joins three string
 * resources and attaches a WifiSettingsSpan to the middle one only, and the back icon leaves with
 * the base class's exit animation.
 */
package com.calmeto.powerstorage.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

//帮助页面
public class LinkHelpActivity extends AnimateBaseActivity implements View.OnClickListener {
private TextView tipText;

    private TextView mainTitle;


    private View backIcon;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        tipText = (TextView)findViewById(R.id.tv_tip_3);
        backIcon = findViewById(R.id.iv_back);
        mainTitle =(TextView)findViewById(R.id.tv_main_title);

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_link_help);
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        mainTitle.setVisibility(View.VISIBLE);
        mainTitle.setText(getString(R.string.help_page_title));
        backIcon.setVisibility(View.VISIBLE);
        // The span object is created before the text so it can be attached once the boundaries of
        // the middle part are known.
        WifiSettingsSpan span = new WifiSettingsSpan(this);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getString(R.string.help_page_tip_3_1));
        // Start index of the middle part, measured after the first string is appended.
        int start = sb.length();

        // Html.fromHtml removes the markup, so link.length() counts only visible characters. That
        // keeps end aligned with the text actually appended.
        Spanned link = Html.fromHtml(getString(R.string.help_page_tip_3_2));
        // For example, a 12-character first part and a 5-character link give a span over indexes
        // 12 to 17, just the middle phrase.
        int end = start + link.length();

        sb.append(link);
        sb.append(getString(R.string.help_page_tip_3_3));

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the span.
        sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(sb);
        // Without LinkMovementMethod the TextView would not pass touches to the span, and the
        // phrase would not react to taps.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回
              exitWithAnimation();
                break;
            default:
                break;
        }
    }
}
