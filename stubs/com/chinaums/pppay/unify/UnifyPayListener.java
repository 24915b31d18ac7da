/*
 * Stand-in for the ChinaUMS unify-pay SDK's result listener (com.chinaums.pppay.unify, not served by
 * any registry).
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String code, String error);
}
