/*
 * Stand-in for the Hikvision cloud open SDK's common callback (VedioActivity's SDK init result).
 */
package com.hikvision.cloud.sdk.core;

public interface OnCommonCallBack {
    void onSuccess();

    void onFailed(Exception e);
}
