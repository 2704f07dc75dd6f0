package com.calmeto.smartclient.ems.view.chart;

/**
 * Energy series of the data screen; each carries its bar colour.
 */
public enum EnergyChartType {
    /**
     * Parsed by Color.parseColor on every showData call, so an invalid string would throw
     * IllegalArgumentException. PV, load, grid-purchase and battery-charge colours match
     * PowerChartType's PV, load, grid and battery colours.
     */
    PVEnergyGeneration("#5AC33A"),
    // to grid
    GridEnergyGeneration("#4DE1DB"),
    // from grid
    GridEnergyConsumption("#5168D8"),
    LoadEnergyConsumption("#0088EF"),
    // battery charge
    BatteryEnergyGeneration("#F5A623"),
    // battery discharge
    BatteryEnergyConsumption("#EB6877");

    private String colorValue;

    private EnergyChartType(String colorValue) {
        this.colorValue = colorValue;
    }

    /**
     * Returns the colour as "#RRGGBB" for Color.parseColor.
     */
    @Override
    public String toString() {
        return colorValue;
    }
}
