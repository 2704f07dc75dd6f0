package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.PlantDeviceViewBean;
import com.calmeto.smartclient.ems.entity.WebQueryPlantsBean;

/**
 * 电站/设备选择监听
 */
public interface PlantDeviceSelectListener {
    /**
     * 监听电站/设备选择
     */
    public void onDeviceChanged(WebQueryPlantsBean.Plant plant, PlantDeviceViewBean.Collector collector,
                                PlantDeviceViewBean.Device device);
}
