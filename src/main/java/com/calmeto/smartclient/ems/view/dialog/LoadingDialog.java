/*
 * Progress dialog drawn from its own layout, with a frame animation as the image background and a
 * message beside it. Both come from the constructor and are applied once in onCreate. Tapping
 * outside cancels it.
 */
package com.calmeto.smartclient.ems.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class LoadingDialog extends ProgressDialog {
    // loading动画
    AnimationDrawable animation;
    private int progress = 0;
    // 显示的图片
    private ImageView loadingImage;
    // 显示的文字
    private TextView loadingText;
    private String message;
    private int backgroundRes;
    private Context context;

    public LoadingDialog(Context context, String message, int backgroundRes) {
        super(context);
        this.context = context;
        this.message = message;
        this.backgroundRes = backgroundRes;
        this.setCanceledOnTouchOutside(true);
    }

    private void startAnimation() {
        loadingImage.setBackgroundResource(backgroundRes);
        animation = (AnimationDrawable) loadingImage.getBackground();
        // The background resource must be an animation-list drawable or the cast above fails;
        // start is posted so it runs once the view is laid out.
        loadingImage.post(new AnimationStarter(this));
        loadingText.setText(message);
    }

    private void initViews() {
        setContentView(R.layout.progress_dialog);
        loadingText = (TextView) findViewById(R.id.loadingTv);
        loadingImage = (ImageView) findViewById(R.id.loadingIv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        startAnimation();
    }
}
