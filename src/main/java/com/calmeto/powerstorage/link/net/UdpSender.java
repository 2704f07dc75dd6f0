/*
 * Sends one UDP datagram to a host and port from a socket bound, on every local interface, to that
 * same port number. Address reuse and broadcast are enabled, so the host may be a broadcast
 * address and other sockets may share the port. Each send() opens and closes its own socket.
 */
package com.calmeto.powerstorage.link.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UdpSender {
    private String host;
    private int port;
    private byte[] data;
    private int length;

    public UdpSender(String host, int port, byte[] data) {
        // Sends the whole array.
        this(host, port, data, data.length);
    }


    public UdpSender(String host, int port, byte[] data, int length) {
        super();
        this.host = host;
        this.port = port;
        this.data = data;
        this.length = length;
    }


    public void send() throws IOException {

        Log.e("com.calmeto.modbus.indep.UDPSender", "udp socket init start...");


        // Created unbound so that address reuse can be set before bind, since setting it after
        // binding has no defined effect.
        DatagramSocket ds = new DatagramSocket(null);
        try {
            InetSocketAddress bindsocketAddress = new InetSocketAddress(port);
            ds.setReuseAddress(true);
            ds.setBroadcast(true);

            Log.e("com.calmeto.modbus.indep.UDPSender", "udp socket bind start...");

            ds.bind(bindsocketAddress);

            InetAddress address = InetAddress
                    .getByName(host);

            // Only the first length bytes of data go out.
            DatagramPacket dp = new DatagramPacket(data,
                    length, address, port);

            Log.e("com.calmeto.modbus.indep.UDPSender", "udp socket init complete...");

            ds.send(dp);

            Log.e("com.calmeto.modbus.indep.UDPSender", "udp datagram packet sended...");
        } finally {
            // Also reached when bind, lookup or send throws, so the socket is never left open.
            ds.close();
        }

        Log.e("com.calmeto.modbus.indep.UDPSender", "udp datagram packet closed...");
    }

}
