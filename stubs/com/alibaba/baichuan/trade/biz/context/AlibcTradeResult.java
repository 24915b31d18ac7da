/* Stand-in for the Baichuan trade SDK's trade result (see AlibcTrade); the plugin reads nothing from it. */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
