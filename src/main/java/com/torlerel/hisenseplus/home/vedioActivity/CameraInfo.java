/*
 * Serializable holder for one camera's area, factory serial, access token and verification code,
 * so it can travel as an intent extra; VedioActivity reads it under the key "cameraInfo" and
 * checks that the last three are non-empty before playing.
 */
package com.torlerel.hisenseplus.home.vedioActivity;

import java.io.Serializable;

// 摄像头信息。
public class CameraInfo implements Serializable{
    private String area;                // 摄像头区域。
    private String factorySn;           // 摄像头序列号。
    private String token;               // 访问摄像头token。
    private String verificationCode;    // 摄像头验证码。

    /**
     * The no-arg constructor leaves all four fields null, and VedioActivity's TextUtils.isEmpty
     * checks treat null as empty, so such an object leads to the no-video view.
     */
    public CameraInfo() {}
    public CameraInfo(String area, String factorySn, String token, String verificationCode) {
        this.area = area;
        this.factorySn = factorySn;
        this.token = token;
        this.verificationCode = verificationCode;
    }
    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }
    public String getFactorySn() {
        return factorySn;
    }
    public void setFactorySn(String factorySn) {
        this.factorySn = factorySn;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getVerificationCode() {
        return verificationCode;
    }
    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
