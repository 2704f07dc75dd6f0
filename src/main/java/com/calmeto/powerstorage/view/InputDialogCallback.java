package com.calmeto.powerstorage.view;

/**
 * Callbacks for the input dialog; read the value with getInputValue.
 */
public interface InputDialogCallback
{
	/**
	 * 当点击确认时，回调此方法
	 * @param inputDialog	对话框
	 */
	void onConfirm(InputDialog inputDialog);

	/**
	 * 当点击取消时，回调此方法
	 * @param inputDialog	对话框
	 */
	void onCancel(InputDialog inputDialog);
}
