/*
 * Defines the string codes used to tag pushed messages: numeric strings for message actions and
 * lowercase names for home, device and curve events. ActionFilter stores these values and
 * MsgSubject compares them with equals, so a code matches by content, not by reference. Every
 * constant is public static but not final, so any code can reassign it at run time.
 */
package com.torlerel.hisenseplus.home.smartutil;

/**
 * 值推送 Action
 */
public class ActionData {
    //below action get from pull pkg data.
    public static String ACTION_TEXT_MSG = "1";                // 文本消息
    public static String ACTION_WIFI_STATE_MSG = "2";           // wifi模块状态信息
    public static String ACTION_DEV_STATUS_MSG = "3";           // 设备状态信息
    public static String ACTION_PIC_TEXT_MSG = "4";             // 图文消息
    public static String ACTION_SELF_GEN_MSG = "5";             // 自定义消息
    public static String ACTION_COMMAND_RESP_MSG = "6";         // 控制命令应答消息
    public static String ACTION_WARNING_MSG = "7";              // 告警消息
    public static String ACTION_INTERACTION_MSG = "8";          // 交互消息
    /**
     * MsgUtils.isThirdDeviceMsg compares against this field when called, so it follows whatever
     * value the field holds at that moment.
     */
    public static String ACTION_OTHERDEV_WARNING_MSG = "9";     // 第三方告警消息
    /**
     * The three-digit codes form their own range after the single-digit ones, and each is compared
     * as a whole string, so a value such as "10" matches none of the constants here.
     */
    public static String ACTION_APPLY_JOIN_HOME_MSG = "100";     //   10X  特定消息类型 100 为申请入家庭
    public static String ACTION_HOME_MEMBER_JOIN_MSG = "101";
    public static String ACTION_HOME_DEL_MEMBER_MSG = "102";
    public static String ACTION_HOME_MOVE_PERMISIION_MSG = "103";
    public static String ACTION_HOME_DEL_HOME_MSG = "104";
    public static String ACTION_HOME_MEMBER_QUIT_MSG = "106";
    public static String ACTION_HOME_BIND_DEVICE_MSG = "107";
    public static String ACTION_HOME_DEL_DEVICE_MSG = "108";
    public static String ACTION_HOME_UNBINDALL_MSG = "109";
    public static String ACTION_HOME_APPLY_AGREE = "110";
    public static String ACTION_HOME_APPLY_REFUSE = "111";
    public static String ACTION_HK_WARN = "112";
    public static String ACTION_CURVEOPEN = "113";
    public static String ACTION_CURVECLOSE = "114";
    public static String ACTION_CURVEUPDATE = "115";
    public static String ACTION_CURVEDELETE = "116";

    /**
     * The event names are separate string identifiers; nothing in this class maps a numeric action
     * above to its event name.
     */
    public static String EVT_APPLY_JOIN = "home_applyjoin";
    public static String EVT_JOIN_HOME = "home_joinhome";
    public static String EVT_DEL_MEMBER = "home_delmember";
    public static String EVT_MOVE_PERMISSION = "home_movepermission";
    public static String EVT_DEL_HOME = "home_delhome";
    public static String EVT_MEMBER_QUIT = "home_memberquit";
    public static String EVT_BIND_DEVICE = "home_devicebind";
    public static String EVT_DEL_DEVICE = "home_deldevice";
    public static String EVT_UNBIND_ALL_MSG = "unbindallmsg";
    public static String EVT_HOME_APPLY_AGREE = "home_applyagree";
    public static String EVT_HOME_APPLY_REFUSE = "home_applyrefuse";
    public static String EVT_HK_WARN = "thirdwarn_hk_camera";
    public static String EVT_CURVEOPEN = "curveopen";
    public static String EVT_CURVECLOSE = "curveclose";
    public static String EVT_CURVEUPDATE = "curveupdate";
    public static String EVT_CURVEDELETE = "curvedelete";
}
