/*
 * Performs a WiFi door exchange on the calling thread, which it blocks. It adds the door's access
 * point as a network and waits for a gateway it can reach on PORT. Then it sends the request plus
 * a newline and reads one answer line. Failures go to the callback in state 3 (join or connect), 5
 * (send) or 6 (receive); an answer goes to the handler with the SSID as its id. The added network
 * is removed on every path after joining succeeds.
 */
package com.welvetec.provider.component;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.welvetec.opendoor.core.DeviceHandler;
import com.welvetec.opendoor.core.callback.OpenDoorStateCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * description: WiFi连接门禁设备：加入设备的热点，在其网关地址的PORT端口上发送请求行、读取应答行
 */
public class WifiConnector {
    public static final int PORT = 18090;

    private final int connectTimeout;
    private final int operationTimeout;
    private final DeviceHandler handler;
    private final OpenDoorStateCallback callback;

    /**
     * @param connectTimeout   加入热点并连上设备的时间（毫秒）
     * @param operationTimeout 等待应答的时间（毫秒）
     */
    public WifiConnector(int connectTimeout, int operationTimeout, DeviceHandler handler, OpenDoorStateCallback callback) {
        this.connectTimeout = connectTimeout;
        this.operationTimeout = operationTimeout;
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * Blocks until the door has answered or the exchange failed; runs off the main thread.
     */
    public void connect(Context context, String ssid, String key, byte[] request) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects both the SSID and the passphrase wrapped in double quotes.
        config.SSID = '"' + ssid + '"';
        config.preSharedKey = '"' + key + '"';
        int networkId = wifi.addNetwork(config);
        // A refused network returns before anything was added, so there is nothing to remove.
        if (networkId == -1 || !wifi.enableNetwork(networkId, true)) {
            callback.onState(3, 1, ssid, "cannot join");
            return;
        }
        Socket socket = null;
        // Each round adds 500 to waited, whatever the connect attempt took, and the loop ends as
        // soon as a socket is open.
        for (int waited = 0; socket == null && waited < connectTimeout; waited += 500) {
            DhcpInfo dhcp = wifi.getDhcpInfo();
            // A zero gateway means DHCP has not finished yet, so no connection is tried in that
            // round.
            if (dhcp != null && dhcp.gateway != 0) socket = open(dhcp.gateway);
            if (socket == null) pause();
        }
        if (socket == null) {
            // The network is removed here too, because the try block below, whose finally removes
            // it, is never reached.
            wifi.removeNetwork(networkId);
            callback.onState(3, 2, ssid, "connect timeout");
            return;
        }
        // This tracks how far the exchange got: 5 until the request is flushed, then 6, so an
        // IOException is reported in the step where it happened.
        int state = 5;
        // try-with-resources closes the socket before the catch and finally blocks run.
        try (Socket door = socket) {
            door.setSoTimeout(operationTimeout);
            OutputStream out = door.getOutputStream();
            out.write(request);
            out.write('\n');
            out.flush();
            state = 6;
            // Only one line is read; null means the door closed the stream before sending a full
            // line.
            String answer = new BufferedReader(new InputStreamReader(door.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (answer == null) {
                callback.onState(state, 4, ssid, "door hung up");
            } else {
                handler.onResponse(ssid, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (SocketTimeoutException e) {
            callback.onState(state, 2, ssid, "no answer");
        } catch (IOException e) {
            callback.onState(state, 1, ssid, e.toString());
        } finally {
            wifi.removeNetwork(networkId);
        }
    }

    /**
     * @param gateway the network's gateway, the address in DhcpInfo's byte order
     */
    private static Socket open(int gateway) {
        Socket socket = new Socket();
        try {
            // DhcpInfo keeps the address with its first byte lowest, so gateway 0x0101A8C0 gives
            // the bytes C0 A8 01 01, which is 192.168.1.1.
            InetAddress address = InetAddress.getByAddress(new byte[]{
                    (byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)});
            // Each attempt waits at most 1000 ms to connect; a failed attempt closes its socket
            // and returns null so the caller tries again.
            socket.connect(new InetSocketAddress(address, PORT), 1000);
            return socket;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    public static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see the interrupt, while the
            // loops that call pause carry on.
            Thread.currentThread().interrupt();
        }
    }
}
