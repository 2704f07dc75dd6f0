/*
 * Receives the confirm tap from DateRangeDialog along with the clicked view.
 */
package com.calmeto.smartclient.ems.view.dialog;

import android.view.View;

public interface DateRangeListener {
    void onConfirm(View view);

    /**
     * 点击取消按钮事件
     *
     * @param view View
     */
    void onCancel(View view);
}
