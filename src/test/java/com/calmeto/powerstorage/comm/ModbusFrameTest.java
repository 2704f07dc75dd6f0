/*
 * Attaches Modbus frames to the service's ModbusCommunicator and checks each frame's completion
 * broadcast code and the Datalogger's register table. setUp registers a receiver that records
 * every completion broadcast in results, keyed by request tag. It then starts the device, binds
 * the service, connects a collector and waits for the model before taking the communicator. run
 * attaches a frame and blocks until its tag shows up, so tags must differ within one test. The
 * tests expect 0 for a completed frame, 260 after a bad CRC and 264 from a silent device.
 */
package com.calmeto.powerstorage.comm;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmeto.powerstorage.DeviceTestSupport;
import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.link.collector.SocketCollector;
import com.calmeto.powerstorage.link.service.ModbusTCPService;
import com.calmeto.powerstorage.link.util.ByteUtil;
import com.calmeto.stub.device.Datalogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Frames attached to the service's communicator, as the write screen and the register test attach them. */
@RunWith(RobolectricTestRunner.class)
public class ModbusFrameTest {

    private static final String ACTION = ModbusFrame.ACTION_MODBUS_FRAME_COMPLETED;
    private static final String EXTRA_TAG = ModbusFrame.EXTRA_REQUEST_TAG;
    private static final String EXTRA_CODE = ModbusFrame.EXTRA_ERRORCODE;

    /**
     * The broadcast receiver writes here and run polls it; the map is rebuilt for every test, so a
     * tag may repeat across tests but not within one.
     */
    private final Map<String, Integer> results = new ConcurrentHashMap<>();
    private Datalogger dev;
    private ModbusTCPService svc;
    private SocketCollector collector;
    private ModbusCommunicator comm;

    @Before
    public void setUp() throws Exception {
        // The receiver is registered before the device and service start, so no completion
        // broadcast can arrive unheard.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an error code is stored as -1; one without a tag would make
                // put throw, because ConcurrentHashMap takes no null keys.
                results.put(intent.getStringExtra(EXTRA_TAG), intent.getIntExtra(EXTRA_CODE, -1));
            }
        }, new IntentFilter(ACTION));
        dev = DeviceTestSupport.startDevice();
        svc = DeviceTestSupport.bindService();
        // The SSID goes in double quotes, the form Android uses for SSIDs, while ipToString turns
        // both addresses into text.
        collector = svc.connect("\"" + DeviceTestSupport.SSID + "\"", ByteUtil.ipToString(DeviceTestSupport.PHONE_IP),
                ByteUtil.ipToString(DeviceTestSupport.DEVICE_IP));
        DeviceTestSupport.awaitModel(svc);
        // comm is read only after awaitModel returns, so its config is ready when the tests look
        // up params.
        comm = svc.getDevice();
    }

    @After
    public void tearDown() {
        DeviceTestSupport.stopAll();
    }

    /**
     * attachFrame is retried through awaitValue until it accepts the frame, and the method then
     * waits for the frame's own tag before unboxing its code.
     */
    private int run(ModbusFrame frame, String tag) {
        DeviceTestSupport.awaitValue(() -> comm.attachFrame(frame));
        DeviceTestSupport.awaitValue(() -> results.containsKey(tag));
        return results.get(tag);
    }

    @Test
    public void writesChangeTheDeviceTable() {
        Map<String, DataBlock> params = comm.getConfig().getParams();
        // export limit: mufactor 0.01, block written with fc 6; "0.29" must write 29, not 28
        DataBlock limit = params.get("param_decimal_staddr1200_addrlen1");
        // fc 6 carries one register: address and value, no count
        assertEquals(8, new ModbusWriteRegisters(1200, new short[] {29}, null, "f", 0, 0).encode(new byte[256]));
        assertEquals(0, run(new ModbusWriteRegisters(1200, limit.parseValue("0.29"), null, "w6", 5000, 8000), "w6"));
        assertEquals(29, dev.getRegister(1200));
        // charge current: block written with fc 16; the poll reads the new value back
        DataBlock current = params.get("param_decimal_staddr1112_addrlen1");
        // With "12.3" written as 123, this block's factor is 0.1: 12.3 / 0.1 = 123.
        assertEquals(0, run(new WriteRegistersFrame(1112, current.parseValue("12.3"), null, "w16", 5000, 8000), "w16"));
        assertEquals(123, dev.getRegister(1112));
        // getValue is boxed and stays null until a poll has decoded the block, so null is checked
        // before the unboxing compare.
        DeviceTestSupport.awaitValue(() -> current.getValue() != null && current.getValue() == 12.3);
    }

    @Test
    public void writesAboveRegister0x8000AreAccepted() {
        // 0x8000 is the first address with its top bit set, so it would read as negative taken as
        // a signed short; zeroing both registers first means the later 7 and 9 can only come from
        // the writes.
        dev.setRegister(0x8000, 0);
        dev.setRegister(0x8001, 0);
        assertEquals(0, run(new WriteRegistersFrame(0x8000, new short[] {7}, null, "w16", 0, 0), "w16"));
        assertEquals(0, run(new ModbusWriteRegisters(0x8001, new short[] {9}, null, "w6", 0, 0), "w6"));
        assertEquals(7, dev.getRegister(0x8000));
        assertEquals(9, dev.getRegister(0x8001));
    }

    @Test
    public void onlineBlocksThatAllHaveIntervalsArePolledAgain() {
        // Two ten-register blocks, a at 0..9 and b at 10..19, each read with function 4 and due
        // every second.
        String xml = "<config modbusid=\"1\">"
                + "<modbusblock id=\"a\" startaddr=\"0\" endaddr=\"9\" readperiodseconds=\"1\" rfunc=\"4\" wfunc=\"16\" oncereadmaxaddrcount=\"10\"/>"
                + "<modbusblock id=\"b\" startaddr=\"10\" endaddr=\"19\" readperiodseconds=\"1\" rfunc=\"4\" wfunc=\"16\" oncereadmaxaddrcount=\"10\"/>"
                + "</config>";
        // The service's device is stopped before a second communicator is built on the same
        // collector.
        svc.stopDevice();
        ModbusCommunicator own = new ModbusCommunicator(collector,
                ConfigLoader.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        own.connect(RuntimeEnvironment.getApplication());
        own.markOnlineBlocks(Arrays.asList("a", "b"));
        // Only requests counted after this baseline belong to the own communicator.
        int before = dev.getRequestCount();
        // a, b, then each again after its one-second period
        DeviceTestSupport.awaitValue(() -> {
            // doWork runs one step on the test thread each time awaitValue polls, so the poll loop
            // drives the communicator.
            own.doWork();
            return dev.getRequestCount() >= before + 4;
        });
    }

    @Test
    public void replyWithBadCrcFailsWith260() {
        dev.setBadCrc(true);
        // Reads five input registers from 982.
        assertEquals(260, run(new ModbusReadInputRegistersFrame(982, 5, null, "crc", 0, 0), "crc"));
    }

    @Test
    public void exceptionReplyEndsTheFrameWithItsCode() {
        // the register test's address is not in the table: exception 02 (illegal data address)
        assertEquals(2, run(new ModbusReadInputRegistersFrame(30001, 1, null, "haha", 0, 0), "haha"));
    }

    @Test
    public void silentDeviceTimesOutWith264() {
        dev.setSilent(true);
        // The frame is sent but never answered, so it can only end when its wait runs out.
        assertEquals(264, run(new ModbusReadInputRegistersFrame(982, 5, null, "quiet", 0, 0), "quiet"));
    }
}
