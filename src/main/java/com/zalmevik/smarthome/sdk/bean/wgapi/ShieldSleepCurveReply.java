/*
 * Reply to shielding a sleep curve; adds no fields and reuses everything from
 * AvailableSleepCurveReply.
 */
package com.zalmevik.smarthome.sdk.bean.wgapi;

/**  
 * @Description:申请屏蔽指定睡眠曲线的回复类 
 */
public class ShieldSleepCurveReply extends AvailableSleepCurveReply {
    private static final long serialVersionUID = 2174248210670775574L;
}
