/*
 * Shows a parameter input dialog with a title, hint, description, a text field, and OK and Cancel
 * buttons. onCreate chooses the keyboard from inputType and wires three listeners. The keyboard
 * Done action and OK both copy the field text into inputValue and call onConfirm, while Cancel
 * sets inputValue to null, calls onCancel and dismisses. Both confirm paths leave the dialog
 * showing, so the callback must dismiss it if the dialog should close.
 */
package com.calmeto.powerstorage.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class InputDialog extends Dialog
{
	private String hint;
	private String description;
	private String key;
	private int inputType;
	private int paramIndex;
	private String title;

	/**
	 * This field is package-visible so the listeners can read it; it is assigned in onCreate, so
	 * it is null before the dialog is created.
	 */
	EditText inputField;
	InputDialogCallback callback;
	/**
	 * Holds the last confirmed text, or null after Cancel or before any confirm.
	 */
	String inputValue;

	/**
	 * 参数输入框的对话框
	 *
	 * @param context          上下文
	 * @param key              参数的key
	 * @param paramIndex       参数的index，用于回调返回
	 * @param title            显示标题
	 * @param hint             输入框中默认的提示字
	 * @param description      参数的描述文字
	 * @param inputType        输入框的文字输入的类型
	 * @param callback         回调
	 */
	public InputDialog(final Context context, final String key, final int paramIndex, final String title,
                       final String hint, final String description, final int inputType, final InputDialogCallback callback)
	{
		super(context, R.style.dialog);

		this.key = key;
		this.paramIndex = paramIndex;
		this.title = title;
		this.hint = hint;
		this.description = description;
		this.inputType = inputType;
		this.callback = callback;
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
	 * 获取用户输入的值
	 * @return	用户输入的值
	 */
	public String getInputValue()
	{
		return inputValue;
	}

	/**
	 * 在对话框创建时，进行相应的操作
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 1. 创建对话框
		setContentView(R.layout.fragment_dialog_input_local);

		// 2. 初始化显示控件
		TextView nameTextView = (TextView) findViewById(R.id.fragment_dialog_input_textview_paramname);
		inputField = (EditText) findViewById(R.id.fragment_dialog_input_edittext_paramvalue);
		TextView descriptionTextView = (TextView) findViewById(R.id.fragment_dialog_input_textview_paramdescription);

		// 3. 填充输入框
		nameTextView.setText(this.title);
		inputField.setHint(this.hint);

		// 数字键盘
		if (inputType == 1)
		{
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		// 字母+数字
		else if (inputType == 2 || inputType == 4)
		{
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			inputField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_FORCE_ASCII);
		}
		// 普通文本
		else if (inputType == 3)
		{
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		// 密码
		else if (inputType == 5)
		{
			// Type 5 masks the text as a password but keeps the number-only keyboard.
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);

		}
		// 普通键盘
		else
		{
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		// 4. 点击输入框
		inputField.setOnEditorActionListener(new InputDoneListener(this));

		descriptionTextView.setText(description);

		// 5. 点击窗口上的按钮
		// 确定
		Button confirmButton = (Button) findViewById(R.id.fragment_dialog_input_button_ok);
		confirmButton.setOnClickListener(new InputOkListener(this));

		Button cancelButton = (Button) findViewById(R.id.fragment_dialog_input_button_cancel);
		cancelButton.setOnClickListener(new InputCancelListener(this));
	}
}
