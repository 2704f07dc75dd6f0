/*
 * Robolectric tests that drive the Data tab of HomeActivity against shared cloud JSON and read
 * back what the charts show. Before each test, start clears the power and energy maps of the first
 * readings entry. Each test then stores readings through power or energy and calls openDataTab,
 * which must come after the readings it needs. It clicks range, arrow and series controls, then
 * waits until the x labels from labels and the first data set's values from values match. Every
 * write to the JSON is synchronized on cloud, the same lock the server code takes around its data.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.calmeto.smartclient.ems.CloudAuthSupport;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.home.HomeActivity;
import com.calmeto.smartclient.ems.view.chart.MBarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

/** The Data tab of HomeActivity against the cloud stand-in, with readings the test stores for alice's device. */
@RunWith(RobolectricTestRunner.class)
public class DataFragmentTest extends CloudAuthSupport {
    /**
     * First element of the readings array: "power" maps a series key to an array of {ts, val}, and
     * "energy" maps a series key to an object from date to value.
     */
    JsonObject readings;
    HomeActivity home;
    DataFragment data;

    @Before
    public void start() throws Exception {
        // Replacing both maps with empty objects means each test sees only the readings it stores
        // itself, whatever the data held before.
        synchronized (cloud) {
            readings = cloud.data().getAsJsonArray("readings").get(0).getAsJsonObject();
            readings.add("power", new JsonObject());
            readings.add("energy", new JsonObject());
        }
    }

    /**
     * The date offset days from today in the pattern; the pattern may fix digits, so day(0,
     * "yyyy-MM-02") is the 2nd of the current month.
     */
    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * The current year plus offset as text; year(-2) is two years before the current one.
     */
    static String year(int offset) {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + offset);
    }

    /**
     * Appends one reading to the series array, creating it on first use; readings are kept in the
     * order added, not sorted.
     */
    void power(String key, String ts, String val) {
        synchronized (cloud) {
            JsonObject p = readings.getAsJsonObject("power");
            if (!p.has(key)) {
                p.add(key, new JsonArray());
            }
            JsonObject r = new JsonObject();
            r.addProperty("ts", ts);
            r.addProperty("val", val);
            p.getAsJsonArray(key).add(r);
        }
    }

    /**
     * One value per date and series; storing the same date again replaces the earlier value,
     * because addProperty overwrites the key.
     */
    void energy(String key, String date, String val) {
        synchronized (cloud) {
            JsonObject e = readings.getAsJsonObject("energy");
            if (!e.has(key)) {
                e.add(key, new JsonObject());
            }
            e.getAsJsonObject(key).addProperty(date, val);
        }
    }

    /** Logs alice in the way the log-in saves her, waits for the Home tab to select her device, opens the Data tab. */
    void openDataTab() throws Exception {
        saveLogin(cloud, "alice");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> home.getDeviceParam() != null);
        click(home.findViewById(R.id.rb_data));
        // The fragment is found by the activity class name plus ".TAG_DATA"; data stays null if no
        // fragment has that tag.
        data = (DataFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.class.getName() + ".TAG_DATA");
    }

    void click(android.view.View v) {
        v.performClick();
        // Running the pending main-looper tasks lets the work posted by the click finish before
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        click(data.getView().findViewById(id));
    }

    String text(int id) {
        return ((TextView) data.getView().findViewById(id)).getText().toString();
    }

    static List<String> labels(BarLineChartBase<?> chart) {
        // An empty list while the chart has no data yet, so waitLabels can poll before the first
        // load ends.
        return chart.getData() == null ? new ArrayList<String>() : chart.getData().getXVals();
    }

    static List<Float> values(BarLineChartBase<?> chart) {
        List<Float> out = new ArrayList<>();
        if (chart.getData() != null) {
            // Only the first data set is read, so a chart with several sets is checked by its
            // first series alone.
            for (Entry e : chart.getData().getDataSets().get(0).getYVals()) {
                out.add(e.getVal());
            }
        }
        return out;
    }

    /** Waits until the chart shows these labels. */
    static void waitLabels(BarLineChartBase<?> chart, String... expected) throws Exception {
        waitUntil(() -> labels(chart).equals(Arrays.asList(expected)));
    }

    MBarChart energyChart() {
        return (MBarChart) data.getView().findViewById(R.id.bc_energy);
    }

    @Test
    public void dayViewShowsThePowerOfTheDayTheArrowsChoose() throws Exception {
        // The 12:00 reading is stored before 08:00, yet the chart is expected to show 08:00 first,
        // so the ordering happens in the app or server.
        power("PV_OUTPUT_POWER", day(-1, "yyyy-MM-dd") + " 12:00:00", "3.250");
        power("PV_OUTPUT_POWER", day(-1, "yyyy-MM-dd") + " 08:00:00", "0.800");
        power("GRID_ACTIVE_POWER", day(-1, "yyyy-MM-dd") + " 08:00:00", "-0.500");
        power("GRID_ACTIVE_POWER", day(0, "yyyy-MM-dd") + " 00:00:00", "1.000");
        openDataTab();
        assertEquals(day(0, "yyyy-MM-dd"), text(R.id.tv_time_label));
        click(R.id.rl_left);
        waitLabels(data.powerChart, "08:00", "12:00");
        // 3.250 is expected as 3.2, so values are cut to one decimal, not rounded half up.
        assertEquals(Arrays.asList(0.8f, 3.2f), values(data.powerChart));
        assertEquals(day(-1, "yyyy-MM-dd"), text(R.id.tv_time_label));
        waitUntil(() -> text(R.id.tv_power_current).equals("Current power: 3.2 kW"));

        // Switching to grid power keeps yesterday; the right arrow then returns to today, where
        // the only grid reading is at 00:00.
        click(R.id.rb_grid_power);
        waitLabels(data.powerChart, "08:00");
        assertEquals(Arrays.asList(-0.5f), values(data.powerChart));
        click(R.id.rl_right);
        waitLabels(data.powerChart, "00:00");
        assertEquals(Arrays.asList(1.0f), values(data.powerChart));
    }

    @Test
    public void monthViewShowsTheEnergyOfEachDay() throws Exception {
        energy("PV_ENERGY_TODAY", day(0, "yyyy-MM-02"), "2.250");
        // Day 02 is stored before day 01, yet the labels come out in date order; the previous
        // month's 15th appears only after the left arrow.
        energy("PV_ENERGY_TODAY", day(0, "yyyy-MM-01"), "5.500");
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        energy("PV_ENERGY_TODAY", new SimpleDateFormat("yyyy-MM-15").format(previous.getTime()), "9.000");
        openDataTab();
        click(R.id.tv_month);
        assertEquals(day(0, "yyyy-MM"), text(R.id.tv_time_label));
        waitLabels(energyChart(), "01", "02");
        assertEquals(Arrays.asList(5.5f, 2.2f), values(energyChart()));

        click(R.id.rl_left);
        waitLabels(energyChart(), "15");
        assertEquals(Arrays.asList(9.0f), values(energyChart()));
    }

    @Test
    public void yearViewSumsTheDaysOfEachMonth() throws Exception {
        // January sums to 1.25 + 2.5 = 3.75, shown as 3.7, and March to 4.0. February gets no bar
        // here, and last year's June reading is left out.
        energy("PV_ENERGY_TODAY", year(0) + "-01-01", "1.250");
        energy("PV_ENERGY_TODAY", year(0) + "-01-02", "2.500");
        energy("PV_ENERGY_TODAY", year(0) + "-03-05", "4.000");
        energy("PV_ENERGY_TODAY", year(-1) + "-06-01", "8.000");
        openDataTab();
        click(R.id.tv_year);
        assertEquals(year(0), text(R.id.tv_time_label));
        waitLabels(energyChart(), "01", "03");
        assertEquals(Arrays.asList(3.7f, 4.0f), values(energyChart()));
    }

    @Test
    public void totalViewSumsEachYearOfTheChosenSeries() throws Exception {
        // The total view labels four years, from year(-3) to year(0), with 0 for years without
        // data. PV has only the current year's 3.0 even though its earliest reading is this year.
        energy("PV_ENERGY_TODAY", year(0) + "-01-01", "3.000");
        energy("LOAD_ENERGY_TODAY", year(-2) + "-02-01", "10.000");
        energy("LOAD_ENERGY_TODAY", year(-2) + "-07-01", "2.500");
        energy("LOAD_ENERGY_TODAY", year(0) + "-01-01", "7.000");
        openDataTab();
        click(R.id.tv_total);
        waitLabels(energyChart(), year(-3), year(-2), year(-1), year(0));
        assertEquals(Arrays.asList(0f, 0f, 0f, 3.0f), values(energyChart()));

        click(R.id.rb_load_consumption_energy);
        // Labels stay the same after the series change, so the wait is on the values: load totals
        // 10 + 2.5 = 12.5 two years back and 7.0 this year.
        waitUntil(() -> values(energyChart()).equals(Arrays.asList(0f, 12.5f, 0f, 7.0f)));
        assertEquals(Arrays.asList(year(-3), year(-2), year(-1), year(0)), labels(energyChart()));
    }

    @Test
    public void powerChartRefreshesEveryFiveMinutes() throws Exception {
        openDataTab();
        // Fifty rounds of 10 ms sleep and idling give the first load of the empty day time to
        // finish before the emptiness check.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(data.powerChart.isEmpty());
        power("PV_OUTPUT_POWER", day(0, "yyyy-MM-dd") + " 00:00:00", "0.600");
        // The reading added after the first load shows only once the main-looper clock moves 300 s
        // ahead, which is the five-minute reload.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        waitLabels(data.powerChart, "00:00");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void deviceWithoutReadingsShowsTheNoDataText() throws Exception {
        openDataTab();
        click(R.id.tv_month);
        // A non-null data object marks the finished month load; with no readings its data is
        // empty.
        waitUntil(() -> energyChart().getData() != null);
        assertTrue(energyChart().isEmpty());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // The chart needs a size before draw; on the 400x300 bitmap, exactly one text, "No data",
        // is expected.
        energyChart().layout(0, 0, 400, 300);
        energyChart().draw(canvas);
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());
        assertEquals("No data", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        openDataTab();
        // The home tab loads its datalogger twice at start (tab shown, first refresh); both replies come before the change.
        Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Running and queued calls can both be zero while replies still wait on the main looper,
        // so the looper must also be idle.
        waitUntil(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        // An empty device list on the first collector of the first plant makes the device check
        // fail; in AuthActions.device that failure is 0x0102, ERR_NOT_FOUND_DEVICE.
        synchronized (cloud) {
            cloud.data().getAsJsonArray("plants").get(0).getAsJsonObject().getAsJsonArray("collector").get(0)
                    .getAsJsonObject().add("device", new JsonArray());
        }
        click(R.id.tv_month);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        // The expected message is the entry of error_desc_public at the index where
        // error_code_public holds "0x0102".
        int device = Arrays.asList(home.getResources().getStringArray(R.array.error_code_public)).indexOf("0x0102");
        assertEquals(home.getResources().getStringArray(R.array.error_desc_public)[device],
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // After the error the energy chart is still expected to be empty.
        assertTrue(energyChart().isEmpty());
    }
}
