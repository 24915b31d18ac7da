/* Stand-in for the Baichuan trade SDK's open type (see AlibcTrade): only the native app is opened. */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
