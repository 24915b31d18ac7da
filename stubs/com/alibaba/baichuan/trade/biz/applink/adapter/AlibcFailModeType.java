/* Stand-in for the Baichuan trade SDK's fail mode (see AlibcTrade): download the missing app. */
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpDOWNLOAD
}
