/*
 * Pairs int arrays with index constants: each constant named Array_attr is a position inside the
 * array with the same prefix, so DashboardView[DashboardView_radius] reads its first element.
 * Reordering an array means changing its matching constants.
 */
package com.calmeto.smartclient.ems.resource;

public final class Styleables {

    /**
     * Two entries: border_width reads index 0 and border_color reads index 1.
     */
    public static final int[] CircleImageView = {2130771968, 2130771969};
    public static final int CircleImageView_border_color = 1;
    public static final int CircleImageView_border_width = 0;
    /**
     * Nineteen entries; the nineteen constants below use each index from 0 to 18 exactly once,
     * with bgColor at the last slot, 18.
     */
    public static final int[] DashboardView = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
            2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
            2130771986, 2130771987, 2130771988, 2130771989};
    public static final int DashboardView_arcColor = 5;
    public static final int DashboardView_bgColor = 18;
    public static final int DashboardView_bigSliceCount = 3;
    public static final int DashboardView_circleRadius = 12;
    public static final int DashboardView_headerRadius = 10;
    public static final int DashboardView_headerTextSize = 9;
    public static final int DashboardView_headerTitle = 8;
    public static final int DashboardView_maxValue = 14;
    public static final int DashboardView_measureTextSize = 6;
    public static final int DashboardView_minValue = 13;
    public static final int DashboardView_pointerRadius = 11;
    public static final int DashboardView_radius = 0;
    public static final int DashboardView_realTimeValue = 15;
    public static final int DashboardView_sliceCountInOneBigSlice = 4;
    public static final int DashboardView_startAngle = 1;
    public static final int DashboardView_stripeMode = 17;
    public static final int DashboardView_stripeWidth = 16;
    public static final int DashboardView_sweepAngle = 2;
    public static final int DashboardView_textColor = 7;
    /**
     * ViewFlow and WifiEncryptionState hold one entry each, so their only valid index is 0.
     */
    public static final int[] ViewFlow = {2130771970};
    public static final int ViewFlow_sidebuffer = 0;
    public static final int[] WifiEncryptionState = {2130771990};
    public static final int WifiEncryptionState_state_encrypted = 0;
}
