/*
 * Stand-in for the maker's network library (com.wh.net.tcp.ClientSocket): a TCP client to the
 * device's setup access point (CommonData.serverIP:serverPort) that reports to the handler with
 * WifiConnSettingsActivity's message codes.
 */
package com.wh.net.tcp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrivia.data.CommonData;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClientSocket extends Thread {
    private static final int GET_MSG = 1891;
    private static final int THREAD_START = 1892;
    private static final int SEND_MSG_SUCCESS = 1893;
    private static final int SEND_MSG_ERROR = 1894;

    private final Handler handler;
    private volatile Socket socket;
    private volatile boolean running = true;

    public ClientSocket(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(CommonData.serverIP, CommonData.serverPort), 10000);
            post(THREAD_START, null);
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while (running && (n = in.read(buf)) != -1) {
                post(GET_MSG, new String(buf, 0, n, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            if (running) {
                post(SEND_MSG_ERROR, e.getMessage());
            }
        } finally {
            close();
        }
    }

    public void sendData(JSONObject json) {
        sendData(json.toString());
    }

    public void sendData(String data) {
        Socket s = socket;
        try {
            if (s == null || !s.isConnected()) {
                throw new IOException("not connected");
            }
            OutputStream out = s.getOutputStream();
            out.write(data.getBytes(StandardCharsets.UTF_8));
            out.flush();
            post(SEND_MSG_SUCCESS, data);
        } catch (IOException e) {
            post(SEND_MSG_ERROR, e.getMessage());
        }
    }

    public void exitThread() {
        running = false;
        close();
    }

    private void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void post(int what, String msg) {
        Message m = handler.obtainMessage(what);
        Bundle b = new Bundle();
        b.putString("MSG", msg);
        m.setData(b);
        handler.sendMessage(m);
    }
}
