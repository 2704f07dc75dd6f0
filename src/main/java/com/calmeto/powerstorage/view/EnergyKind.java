/*
 * Lists the energy series a chart can show, each with a hex color string, a string key and an
 * integer order. toString returns the color, which EnergyBarChart passes to Color.parseColor for
 * the bars.
 */
package com.calmeto.powerstorage.view;

public enum EnergyKind
{
    PVEnergy("#5AC33A", "function_solar_energy_output", 202),
    LoadEnergy("#0088EF", "function_load_energy_usage", 352),
    GeneratorEnergy("#EB6877", "function_generator_energy_output", 502),
    GridEnergyFromGrid("#5168D8", "function_grid_purchase_energy", 652),
    GridEnergyToGrid("#4DE1DB", "function_grid_energy_sell", 802);

    private String colorValue;
    private String functionKey;
    private int order;

    private EnergyKind(String colorValue, String functionKey, int order)
    {
        this.colorValue = colorValue;
        this.functionKey = functionKey;
        this.order = order;
    }

    @Override
    public String toString()
    {
        // Because toString returns the color, it cannot serve as a display name for the constant.
        return colorValue;
    }

    public String getFunctionKey()
    {
        return functionKey;
    }

    public int getOrder() {
        return order;
    }
}
