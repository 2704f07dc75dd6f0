package com.calmeto.smartclient.ems.view.chart;

/**
 * Power series of the data screen's day view; each carries its line colour.
 */
public enum PowerChartType {
    /**
     * The same hex strings as the matching EnergyChartType series, so a source keeps its colour
     * across power and energy charts.
     */
    PVPower("#5AC33A"),
    GridPower("#5168D8"),
    LoadPower("#0088EF"),
    BatteryPower("#F5A623");

    private String colorValue;

    private PowerChartType(String colorValue) {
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
