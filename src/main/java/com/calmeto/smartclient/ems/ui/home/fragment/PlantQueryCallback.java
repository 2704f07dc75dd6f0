/*
 * Handles the plant query for the home screen. Exactly one plant is accepted: it is stored as
 * fragment.selectedPlant, its energy is shown through EnergyFormatter, and
 * fragment.loadPlantDeviceView continues the flow. The shared loading dialog is closed on every
 * failure path but left open on success.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.WebQueryPlantsBean;
import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.net.response.Rsp;
import com.calmeto.smartclient.ems.net.response.callback.ServerJsonGenericsCallback;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.EnergyFormatter;

import okhttp3.Call;

class PlantQueryCallback extends ServerJsonGenericsCallback<WebQueryPlantsBean> {
    final HomeFragment fragment;

    PlantQueryCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        DialogUtil.dismissDialog(fragment.loadingDialog);
    }

    public void handleBean(WebQueryPlantsBean pars, int id){
        // Any total other than 1, such as 0 or 2, ends the flow with the plant count message.
        if (pars.total != 1) {
            DialogUtil.dismissDialog(fragment.loadingDialog);
            DialogUtil.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.home_error_plant_count));
        } else {
            // CollectorCallback later passes this plant to the fragment's device listener.
            fragment.selectedPlant = pars.plant.get(0);
            fragment.pvGenerationView.setText(EnergyFormatter.formatEnergy(fragment.selectedPlant.energy));
            fragment.loadPlantDeviceView();
        }
    }

    @Override
    public void onServerRspException(Rsp error, int id) {
        DialogUtil.dismissDialog(fragment.loadingDialog);
        String message = ApiClient.getErrorMessage(fragment.getActivity(), error.err, error.desc);
        DialogUtil.showMessageDialog(fragment.getActivity(), message);
    }

    @Override
    public void onServerRspSuccess(WebQueryPlantsBean pars, int id) {
        handleBean(pars, id);
    }
}
