package com.torlerel.hisenseplus.home.model;

public class LoginModel {
    /**
     * These fields are package-private and have no accessors. Only code in this package can read
     * or set them directly.
     */
    String OWNER_CODE;
    String OWNER_NAME;
    String OWNER_PWD;
    String PHONE;
/*************
 * PHONE	手机号
 * OWNER_PWD	密码
 * OWNER_NAME	用户名
 * OWNER_CODE	用户编码
 */
}
