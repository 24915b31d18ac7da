/*
 * Ends an attempt that is still open when its timeout fires: it reports "10002", disconnects the
 * link, clears all scanner tasks and cancels discovery.
 */
package com.telvozo.access.ble;

import android.util.Log;

final class ScanTimeoutTask implements Runnable {
    final BleScanner scanner;

    ScanTimeoutTask(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        Log.w(BleScanner.TAG, "ble timeout mIsRequest:" + scanner.host.isOpening());
        if (!scanner.host.isOpening()) {
            return;
        }
        // Clearing the flag first makes BleEventHandler and ScanReceiver ignore any events that
        // arrive afterwards.
        this.scanner.host.clearOpening();
        this.scanner.host.getListener().onFailure(this.scanner.getUnlockInfo().isUnlock(), "10002");
        this.scanner.host.getBtService().disconnect();
        BleScanner.handler.removeCallbacksAndMessages(null);
        if (scanner.adapter.isDiscovering()) {
            scanner.adapter.cancelDiscovery();
        }
    }
}
