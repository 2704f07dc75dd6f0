/*
 * Shows a list of options for one parameter and reports a click through SelectDialogCallback. The
 * adapter labels each option from the string resource named after it. A row click stores that
 * option in selectedValue and calls onSelect, leaving the dialog open for the callback to dismiss.
 */
package com.calmeto.powerstorage.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class SelectDialog extends Dialog
{
	private String key;
	private String selectedOption;	// 这里是参数的值，是String型的，从参数数组中取得，然后渲染在列表中
	private String title;
	private int paramIndex;
	/**
	 * This field is package-visible so the item-click listener can read the option at the clicked
	 * position.
	 */
	String[] options;
	SelectDialogCallback listener;
	private SelectDialogAdapter adapter;

	/**
	 * This value is null until a row is clicked.
	 */
	String selectedValue;

	private static final String TAG = SelectDialog.class.getName() + ".TAG";

	/**
	 * 点击参数值是选择型的，在弹出的对话框中显示
	 * options是参数的数组，选中的值由选中的参数的数组index对应，值根据key在string.xml中进行查找，然后对应的元素显示在列表中
	 * @param context				上下文
	 * @param key					参数的key
	 * @param paramIndex			参数的index，用于标记
	 * @param description			显示的标题
	 * @param chosenOption			参数的当前的value值
	 * @param availableOptions		参数的可用的选项列表
	 * @param callback				回调的接口
	 */
	public SelectDialog(final Context context, final String key, final int paramIndex, final String description,
                        final String chosenOption, final String[] availableOptions, final SelectDialogCallback callback)
	{
		super(context, R.style.dialog);

		this.key = key;
		this.paramIndex = paramIndex;
		this.title = description;
		this.selectedOption = chosenOption;
		this.options = availableOptions;

		// This line reads options.length, so a null options array throws here during construction.
		Log.e(TAG, options.length + "");
		// The callback is invoked on click without a null check, so it should not be null.
		this.listener = callback;
	}

	/**
	 * 获取参数在列表中的index，用于标记，回调中使用
	 * @return	参数在列表中的index
	 */
	public int getParamIndex()
	{
		return this.paramIndex;
	}

	/**
	 * 获取用户选择的值
	 * @return	用户选择的值
	 */
	public String getSelectedValue()
	{
		return selectedValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 1. 创建对话框
		setContentView(R.layout.fragment_dialog_select_local);

		// 2. 初始化显示控件
		ListView valueList = (ListView) findViewById(R.id.fragment_dialog_select_listview);

		// 3. 填充选择列表
		adapter = new SelectDialogAdapter(this, this.options, this.selectedOption);

		valueList.setAdapter(adapter);

		// 4. 点击选项
		valueList.setOnItemClickListener(new SelectDialogItemClickListener(this));

		// 5. 显示参数名
		TextView paramNameTextView = (TextView) findViewById(R.id.fragment_dialog_select_textview_paramname);
		paramNameTextView.setText(this.title);

	}
}
