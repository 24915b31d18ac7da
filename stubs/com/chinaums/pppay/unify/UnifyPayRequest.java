/*
 * Stand-in for the ChinaUMS unify-pay SDK's pay request (com.chinaums.pppay.unify, not served by any
 * registry): the channel ("01" WeChat, "02" Alipay) and the pay data that the app's server prepared.
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
