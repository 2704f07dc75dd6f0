/*
 * Refreshes the data fragment while it is visible and reposts itself on the fragment's handler
 * whether visible or not. It reposts every 10 seconds until device parameters exist, then every
 * 300 seconds.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

class DataRefreshTask implements Runnable {
    final DataFragment fragment;

    DataRefreshTask(DataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.visible) {
            fragment.refresh();
        }

        // 未取得设备参数时，10秒后再次执行
        if (fragment.deviceParamProvider.getDeviceParam() == null) {
            fragment.handler.postDelayed(this, 10000);
        } else {
            fragment.handler.postDelayed(this, 300000); // 300秒后再次执行
        }
    }
}
