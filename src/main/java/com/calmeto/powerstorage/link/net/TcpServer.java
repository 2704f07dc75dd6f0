/*
 * Runs a blocking TCP accept loop on its own thread and hands each accepted socket to a subclass.
 * start() sets the running flag and starts a thread on run(). run() opens the server socket,
 * accepts until the flag clears, then closes the socket and calls onClosed(). Each handleSocket
 * call runs on the accept thread, so the next connection waits until it returns. stop() clears the
 * flag and closes the socket so that a blocked accept() returns.
 */
package com.calmeto.powerstorage.link.net;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Tcp服务
 *
 **/
public abstract class TcpServer implements Runnable {

    // ~ ---------------------------------------------------------------------------------------
    // fields
    private Thread thread;
    /**
     * Written by the caller's thread in start and stop and read by the accept loop, hence
     * volatile.
     */
    private volatile boolean running;
    private int port;
    private ServerSocket serverSocket;

    // ~ ---------------------------------------------------------------------------------------
    // constructors
    public TcpServer(int port) {
        this.port = port;
    }

    // ~ ---------------------------------------------------------------------------------------
    // methods
    public void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() throws IOException {

        running = false;

        if (serverSocket != null && !serverSocket.isClosed()) {
            // Closing makes a blocked accept() throw, so onAcceptError() runs once more before the
            // loop sees that running is false and exits.
            serverSocket.close();
        }

        // thread is set only by start(), so stop() must follow start().
        thread.interrupt();
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(port);
            while (running) {
                try {
                    Socket socket = serverSocket.accept();

                    // 处理数据
                    handleSocket(socket);
                } catch (IOException e) {
                    onAcceptError();
                }

            }

            try {
                serverSocket.close();
            } catch (Exception e) {

                Log.e("com.sinengpower.android.powerinsight.wifi.TcpServer",
                        "server socket close error...", e);

            }

        } catch (IOException e) {

            Log.e("com.sinengpower.android.powerinsight.wifi.TcpServer",
                    "server socket created error...", e);
        }

        // Reached both after a normal stop and when the server socket cannot be created, for
        // example when the port is already bound.
        onClosed();
    }

    public abstract void handleSocket(Socket socket);

    public abstract void onAcceptError();

    public abstract void onClosed();

}
