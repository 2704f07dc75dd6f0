/*
 * Shows a progress dialog with a text message and an animated icon. onCreate loads the layout,
 * then sets the icon's animation drawable and the message, and posts the animation start to the
 * icon.
 */
package com.calmeto.powerstorage.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class LoadingDialog extends ProgressDialog
{
	private Context dialogContext;
	private TextView loadingText;
	private ImageView loadingIcon;
	private String message;
	private int animationRes;
	AnimationDrawable animation;

	private int retries = 0;




	public LoadingDialog(final Context context, final String message, final int animationRes)
	{
		super(context);
		this.dialogContext = context;
		this.message = message;
		this.animationRes = animationRes;

		// Tapping outside the dialog cancels it.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 更新显示内容
	 */
	private void updateContent()
	{
		loadingIcon.setBackgroundResource(this.animationRes);
		// The cast requires animationRes to be an animation-list drawable; otherwise a
		// ClassCastException is thrown here.
		animation = (AnimationDrawable) loadingIcon.getBackground();
		// 等待完成后开始动画
		loadingIcon.post(new AnimationStarter(this));
		loadingText.setText(this.message);
	}

	/**
	 * 初始化
	 */
	private void initViews()
	{
		this.setContentView(R.layout.progress_dialog_local);
		loadingText = (TextView) this.findViewById(R.id.loadingTv);
		loadingIcon = (ImageView) this.findViewById(R.id.loadingIv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// initViews must run first, because updateContent uses the views it finds.
		initViews();
		updateContent();
	}

}
