/*
 * Sends a connectivity broadcast for WiFi connecting and then one for WiFi disconnecting. After
 * each one it reads the static hasStartProtocol flag of HisMainManager, to see whether the app's
 * network handling started or stopped the LAN protocol.
 */
package com.torlerel.hisenseplus.home.demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start joins NetWorkManager: WiFi coming up starts the LAN protocol, losing it stops it. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkManagerTest {

    @Test
    public void wifiConnectingStartsTheLanProtocolAndLosingItStopsIt() {
        Application app = RuntimeEnvironment.getApplication();

        broadcastWifi(app, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        assertTrue(HisMainManager.hasStartProtocol);

        broadcastWifi(app, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertFalse(HisMainManager.hasStartProtocol);
    }

    private static void broadcastWifi(Application app, NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The ConnectivityManager is given the same NetworkInfo as the broadcast extra, so a
        // receiver that asks the manager instead of reading the extra sees the same state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        // Runs the queued delivery so the receiver has acted before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
