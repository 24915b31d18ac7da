/*
 * Converts and checks strings: fallbacks for empty or zero-looking text, zero and non-positive
 * tests that tolerate unparseable input, a counter-based unique code, chunked logging, and
 * formatting of a decimal age in years as years and months. The age formatters rely on
 * isNegativeEmptyNumber to reject unknown values before splitting.
 */
package com.torlerel.hisenseplus.home.utils;

import android.text.TextUtils;
import android.util.Log;

public class TextStringUtil {
    /**
     * Incremented on each getUniqueCode call and shared by all callers; it is never reset here.
     */
    public static int value = 0;

    /**
     *
     * 方法的目的：判断字符串如果为空，则返回你自定义的字符串
     * @param source  源字符串
     * @param text 自定义字符串
     * @return 如果为空则返回自定义的字符串，否则返回原字符串
     */
    public static String getNoEmptyString(String source,String text){
        String str=null;
        if(source==null||"".equals(source)||"null".equals(source)||"Null".equals(source)){
            str=text;
        }else{
            str=source;
        }

        return str;
    }

    /**
     *
     * 方法的目的：判断字符串如果为空或零，则返回你自定义的字符串
     * @param source  源字符串
     * @param text 自定义字符串
     * @return 如果为空或零则返回自定义的字符串，否则返回原字符串
     */
    public static String getNoZeroString(String source,String text){
        String str=null;
        // Matches are textual, so "0.0" or "00" is returned unchanged; getQualifiedNumber parses
        // the value to catch those.
        if(source==null||"".equals(source)||"null".equals(source)||"Null".equals(source)||"0".equals(source)||"0.00".equals(source)){
            str=text;
        }else{
            str=source;
        }

        return str;
    }

    /**
     *
     * 方法的目的：判断字符串如果为空或零，则返回你自定义的字符串
     * @param source  源字符串
     * @param text 自定义字符串
     * @return 如果为空或零则返回自定义的字符串，否则返回原字符串
     */
    public static String getQualifiedNumber(String source,String text){
        // Starts at text so that an unparseable source, whose exception is only printed, also
        // yields text.
        String str=text;
        if(source==null||"".equals(source)||"null".equals(source)||"Null".equals(source)||"0".equals(source)||"0.00".equals(source)){
            str=text;
        }else{
            try {
                if (0 != Double.parseDouble(source))
                    str = source;
                else
                    str = text;
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        return str;
    }

    // 获取唯一的code
    public static String getUniqueCode() {
        value ++;
        // The long millis and the int counter are added before string concatenation, since + runs
        // left to right: millis 1000 and value 1 give "1001".
        return System.currentTimeMillis()+value+"";
    }

    /**
     * 描述：实现打印日志，字符串过长时按每500个字符分段打印.
     *
     */
    public static void logString(String content) {
        if (TextUtils.isEmpty(content)) {
            Log.i("test", "要打印的字符串是空的");
            return;
        }
        int index = 0;
        StringBuilder sb = new StringBuilder(content);
        int maxLength = 500;
        // count is the number of full 500-character parts; the loop prints them and the last call
        // prints the rest, e.g. 1200 characters print 0–500, 500–1000 and 1000–1200, while exactly
        // 1000 characters end with an empty part.
        int count = sb.length() / maxLength;
        while (index < count) {
            Log.i("test", "第" + index + "部分::" + sb.substring(index * maxLength, (index + 1) * maxLength));
            index++;
        }
        Log.i("test", "第" + count + "部分::" + sb.substring(count * maxLength, sb.length()));

    }

    /**
     * 判断字符串是否数字零
     * 
     * @param str
     *            要判断的字符串
     * @return
     */
    public static boolean isEmptyNumber(String str) {
        // Defaults to true, so text that fails to parse counts as zero.
        boolean flag = true;
        try {
            if (Double.parseDouble(str) != 0)
                flag = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 判断字符串是否数字零 (小于或等于0)
     *
     * @param str
     *            要判断的字符串
     * @return
     */
    public static boolean isNegativeEmptyNumber(String str) {
        // null, values at or below zero and unparseable text all give true.
        boolean flag = true;
        if(str == null)
            return flag;
        try {
            if (Double.parseDouble(str) <= 0)
                flag = true;
            else
                flag = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static String getAgeMonth(String ageMonth) {
        String s;
        // Needs a positive value with a decimal point; the digits after the point are read as a
        // fraction of a year and floored to months, with a minimum of 1: "2.5" gives 6 months and
        // "2年6月", "0.05" gives 0 raised to 1 and "1月". A whole number such as "3" gives "未知".
        if (!isNegativeEmptyNumber(ageMonth) && ageMonth.contains(".")) {
            String text[] = ageMonth.split("\\.");
            int mon = (int) (Double.parseDouble("0." + text[1]) * 12);
            if(mon < 1)
                mon = 1;
            if(!"0".equals(text[0])) {
                s = text[0] + "年" + mon + "月";
            }else {
                s = mon + "月";
            }
        } else {
            s = "未知";
        }
        return s;
    }

    public static String getYearMonth(String ageMonth) {
        String s;
        // Unlike getAgeMonth, a value without a point is accepted and shows 1 month: "3" gives
        // "3岁1月", and "1.25" gives 3 months and "1岁3月".
        if (!isNegativeEmptyNumber(ageMonth)) {
            String text[] = ageMonth.split("\\.");
            int mon = 1;
            if(text.length > 1) {
                mon = (int) (Double.parseDouble("0." + text[1]) * 12);
                if(mon < 1)
                    mon = 1;
            }
            if(!"0".equals(text[0])) {
                s = text[0] + "岁" + mon + "月";
            }else {
                s = mon + "月";
            }
        } else {
            s = "未知";
        }
        return s;
    }
}
