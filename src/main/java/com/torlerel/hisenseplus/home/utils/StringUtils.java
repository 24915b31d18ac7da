package com.torlerel.hisenseplus.home.utils;

/**
 * 字符串操作工具
 */
public class StringUtils {

    private StringUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 判断是否为空字符串
     *
     * @param str 需要判断的字符串
     *
     * @return 是否是空字符串
     */
    public static boolean isEmpty(String str) {
        return null == str || "".equals(str) || "null".equals(str);
    }

    /**
     * 将字符串转化为double
     *
     * @param val 被转化的字符串
     *
     * @return 返回转化的double
     */
    public static double string2Double(String val) {
        if (isEmpty(val)) {
            return 0;
        }
        return Double.valueOf(val);
    }

    /**
     * 将double转化为字符串，小数点后只保留指定的位数<小数点前不限制位数>
     *
     * @param val 被转化的字符串
     * @param num 小数点后保留的位数
     *
     * @return 返回指定的字符串
     */
    public static String double2String(double val, int num) {
        return String.format("%." + num + "f", val);
    }


    /**
     * 直接将字符串转化为另一个字符串，小数点后只保留指定的位数<小数点前不限制位数>
     *
     * @param val 被转化的字符串
     * @param num 小数点后保留的位数
     *
     * @return 返回指定的字符串
     */
    public static String stringValue2String(String val, int num) {
        return double2String(string2Double(val), num);
    }
}
