/*
 * Ends the 500 ms LE scan. If anything was found it reports that; if nothing was found and classic
 * discovery is idle, it starts discovery and schedules the search-finish task one second later.
 */
package com.telvozo.access.ble;

import android.util.Log;

final class ScanStopTask implements Runnable {
    final BleScanner scanner;

    ScanStopTask(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        this.scanner.scanLeDevice(false);
        Log.i(BleScanner.TAG, "doAfterSearch mScanResults.size = " + scanner.scanResults.size() + " mBluetoothAdapter.isDiscovering():" + scanner.adapter.isDiscovering());
        // Running discovery also leads straight to reporting, which cancels the discovery.
        if (scanner.scanResults.size() > 0 || scanner.adapter.isDiscovering()) {
            this.scanner.reportResults();
            return;
        }
        
        scanner.adapter.startDiscovery();
        BleScanner.handler.removeCallbacks(scanner.searchFinishTask);
        BleScanner.handler.postDelayed(scanner.searchFinishTask, 1000L);
    }
}
