/*
 * A Runnable that only asks the scanner to report the results it has collected so far.
 */
package com.telvozo.access.ble;

/**
 * 经典蓝牙搜索开始 1 秒后报告结果
 */
final class SearchFinishTask implements Runnable {
    final BleScanner scanner;

    SearchFinishTask(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        scanner.reportResults();
    }
}
