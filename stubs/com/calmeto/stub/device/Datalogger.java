/*
 * Stand-in for the WiFi datalogger and the inverter behind it (neither can be had here). It binds its own loopback
 * address (127.0.0.2) on UDP 58899, takes the app's announce "set>server=<ip>:<port>;", connects back over TCP and
 * answers the 8-byte-header frames: model query and diagnosis (fcode 2), router SSID / password / reboot commands
 * (fcode 3) and the tunnelled Modbus RTU frames (fcode 4) against a register table loaded from a data file
 * (stubs/device-data/registers.txt: "address value" or "first-last value" lines). Reads return the table, writes
 * change it (in memory only). Settings let a test make it answer another model, stay silent or send a wrong CRC.
 */
package com.calmeto.stub.device;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Datalogger {

    public static final String ADDRESS = "127.0.0.2";
    public static final int UDP_PORT = 58899;
    public static final File DEFAULT_DATA = new File("stubs/device-data/registers.txt");

    private static final Pattern ANNOUNCE = Pattern.compile("set>server=([0-9.]+):(\\d+);");

    private final Map<Integer, Integer> registers = new TreeMap<>();
    private final DatagramSocket udp;
    private volatile Socket tcp;
    private volatile boolean running = true;

    private volatile String model = "0912";
    private volatile boolean silent;
    private volatile boolean badCrc;
    private volatile boolean online = true;
    private volatile String routerSsid;
    private volatile String routerPassword;
    private volatile boolean rebootedAfterRouter;
    private volatile int rebootCount;
    private volatile int requestCount;

    private Datalogger(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String s = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] f = s.split("\\s+");
            String[] range = f[0].split("-");
            int first = Integer.decode(range[0]);
            int last = range.length > 1 ? Integer.decode(range[1]) : first;
            for (int a = first; a <= last; a++) {
                registers.put(a, Integer.decode(f[1]) & 0xFFFF);
            }
        }
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), UDP_PORT));
        Thread t = new Thread(this::receiveAnnounces, "datalogger-udp");
        t.setDaemon(true);
        t.start();
    }

    public static Datalogger start() throws IOException {
        return start(DEFAULT_DATA);
    }

    public static Datalogger start(File data) throws IOException {
        return new Datalogger(data);
    }

    public void stop() {
        running = false;
        udp.close();
        closeTcp();
    }

    public synchronized int getRegister(int address) {
        Integer v = registers.get(address);
        return v == null ? -1 : v;
    }

    public synchronized void setRegister(int address, int value) {
        registers.put(address, value & 0xFFFF);
    }

    public void setModel(String model) { this.model = model; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void setBadCrc(boolean badCrc) { this.badCrc = badCrc; }
    public void setOnline(boolean online) { this.online = online; }
    public String getRouterSsid() { return routerSsid; }
    public String getRouterPassword() { return routerPassword; }
    public int getRebootCount() { return rebootCount; }
    public int getRequestCount() { return requestCount; }

    public boolean isConnected() {
        Socket s = tcp;
        return s != null && s.isConnected() && !s.isClosed();
    }

    private void receiveAnnounces() {
        byte[] buf = new byte[512];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            Matcher m = ANNOUNCE.matcher(new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII));
            if (m.matches()) {
                connectBack(m.group(1), Integer.parseInt(m.group(2)));
            }
        }
    }

    private void connectBack(String host, int port) {
        closeTcp();
        try {
            Socket s = new Socket();
            s.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), 0));
            s.connect(new InetSocketAddress(host, port), 3000);
            tcp = s;
            Thread t = new Thread(() -> serve(s), "datalogger-tcp");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            System.err.println("datalogger: connect back to " + host + ":" + port + " failed: " + e);
        }
    }

    private void closeTcp() {
        Socket s = tcp;
        tcp = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (running) {
                byte[] head = new byte[8];
                in.readFully(head);
                int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
                byte[] body = new byte[Math.max(0, len - 2)];
                in.readFully(body);
                byte[] reply = silent ? null : answer(head, body);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed by either side
        }
    }

    /** Builds the whole reply frame (one TCP write) for one request, or null for no reply. */
    private byte[] answer(byte[] head, byte[] body) {
        int fcode = head[7] & 0xFF;
        if (fcode == 2 && body.length >= 1) {
            int par = body[0] & 0xFF;
            String text;
            if (par == 0x0E) {
                text = model;
            } else if (par == 0x30) {
                text = (online ? 1 : 0) + "," + (routerSsid != null && routerPassword != null ? 0 : 1) + ","
                        + (rebootedAfterRouter ? 0 : 1);
            } else {
                return frame(head, new byte[] {1, (byte) par});
            }
            byte[] t = text.getBytes(StandardCharsets.US_ASCII);
            byte[] p = new byte[2 + t.length];
            p[1] = (byte) par;
            System.arraycopy(t, 0, p, 2, t.length);
            return frame(head, p);
        }
        if (fcode == 3 && body.length >= 1) {
            int par = body[0] & 0xFF;
            String text = new String(body, 1, body.length - 1, StandardCharsets.US_ASCII);
            return frame(head, new byte[] {(byte) (command(par, text) ? 0 : 1), (byte) par});
        }
        if (fcode == 4) {
            byte[] rtu = modbus(body);
            return rtu == null ? null : frame(head, rtu);
        }
        return null;
    }

    private static boolean validText(String t, int min, int max) {
        return t.length() >= min && t.length() <= max && t.matches("[\\x20-\\x7E&&[^?,=]]+");
    }

    private boolean command(int par, String text) {
        switch (par) {
            case 0x29:
                if (!validText(text, 1, 30)) return false;
                routerSsid = text;
                rebootedAfterRouter = false;
                return true;
            case 0x2B:
                if (!validText(text, 8, 30)) return false;
                routerPassword = text;
                rebootedAfterRouter = false;
                return true;
            case 0x1D:
                if (!"1".equals(text)) return false;
                rebootCount++;
                rebootedAfterRouter = routerSsid != null && routerPassword != null;
                return true;
            default:
                return false;
        }
    }

    /** Answers one Modbus RTU request; null when the request is not for this unit or its CRC is wrong. */
    private synchronized byte[] modbus(byte[] req) {
        if (req.length < 4 || crc(req, req.length - 2) != ((req[req.length - 2] & 0xFF) | (req[req.length - 1] & 0xFF) << 8)) {
            return null;
        }
        int unit = req[0] & 0xFF;
        int fc = req[1] & 0xFF;
        if (unit != 1 || req.length < 8) {
            return null;
        }
        requestCount++;
        int addr = u16(req, 2);
        int count = fc == 6 ? 1 : u16(req, 4);
        if (fc == 3 || fc == 4) {
            if (count < 1 || count > 121) return exception(fc, 3);
            if (!mapped(addr, count)) return exception(fc, 2);
            byte[] r = new byte[3 + 2 * count + 2];
            r[0] = (byte) unit;
            r[1] = (byte) fc;
            r[2] = (byte) (2 * count);
            for (int i = 0; i < count; i++) {
                int v = registers.get(addr + i);
                r[3 + 2 * i] = (byte) (v >> 8);
                r[4 + 2 * i] = (byte) v;
            }
            return withCrc(r);
        }
        // fc 6: address, one value
        // fc 16: address, register count, byte count, values
        int data = fc == 6 ? 4 : 7;
        if (fc == 6 || fc == 16) {
            if (count < 1 || req.length != data + 2 * count + 2 || (fc == 16 && (req[6] & 0xFF) != 2 * count)) {
                return exception(fc, 3);
            }
            if (!mapped(addr, count)) return exception(fc, 2);
            for (int i = 0; i < count; i++) {
                registers.put(addr + i, u16(req, data + 2 * i));
            }
            byte[] r = new byte[8];
            System.arraycopy(req, 0, r, 0, 6);
            return withCrc(r);
        }
        return exception(fc, 1);
    }

    private boolean mapped(int addr, int count) {
        for (int i = 0; i < count; i++) {
            if (!registers.containsKey(addr + i)) return false;
        }
        return true;
    }

    private byte[] exception(int fc, int code) {
        return withCrc(new byte[] {1, (byte) (fc | 0x80), (byte) code, 0, 0});
    }

    /** Fills the last two bytes with the CRC (low byte first); a wrong one when badCrc is set. */
    private byte[] withCrc(byte[] r) {
        int c = crc(r, r.length - 2);
        if (badCrc) {
            c ^= 0x5A5A;
        }
        r[r.length - 2] = (byte) c;
        r[r.length - 1] = (byte) (c >> 8);
        return r;
    }

    static int crc(byte[] b, int len) {
        int c = 0xFFFF;
        for (int i = 0; i < len; i++) {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
            }
        }
        return c;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
    }

    /** Header of the request (tid, devcode, devaddr, fcode) with the length set for the payload. */
    private static byte[] frame(byte[] head, byte[] payload) {
        byte[] f = new byte[8 + payload.length];
        System.arraycopy(head, 0, f, 0, 8);
        int len = f.length - 6;
        f[4] = (byte) (len >> 8);
        f[5] = (byte) len;
        System.arraycopy(payload, 0, f, 8, payload.length);
        return f;
    }

    public static void main(String[] args) throws Exception {
        Datalogger d = start(args.length > 0 ? new File(args[0]) : DEFAULT_DATA);
        System.out.println("datalogger stand-in on " + ADDRESS + ":" + UDP_PORT + ", model " + d.model);
        Thread.currentThread().join();
    }
}
