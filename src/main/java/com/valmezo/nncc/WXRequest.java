/*
 * Holds the fields of a payment request that also carries a trade type and a sub app id, all as
 * public strings. toString renders them as a JSON-style object.
 */
package com.valmezo.nncc;

public class WXRequest {
	public String msgId;			/* 消息ID */
	public String msgSrc;		/* 消息来源 */
	public String msgType;	/* 消息类型 */
	public String requestTimestamp;		/* 发送时间 */
	public String merOrderId;	/* 商户订单号 */
	public String mid;			/* 商户号 */
	public String tid;				/* 商户终端号 */
	public String instMid;			/* 业务类型 */
	public String totalAmount;    	/* 交易总金额 */
	/*
	 * 通知地址
	 */
	public String notifyUrl;
	public String tradeType;
	/*
	 * 签名
	 */
	public String sign;
	/**
	 *	子商户号 （微信）小程序
	 * */
	public String subAppId;
	@Override
	public String toString() {
		// The key order differs from the field order: notifyUrl comes first, and msgId and
		// subAppId come last. Null fields become the quoted text "null", and values are inserted
		// without escaping.
		return "{" +
				"\"notifyUrl\":" +"\""+ notifyUrl +"\""+ ","+
				"\"tid\":" +"\""+ tid +"\""+ ","+
				"\"msgSrc\":" +"\""+ msgSrc +"\""+ ","+
				"\"requestTimestamp\":" +"\""+ requestTimestamp +"\""+","+
				"\"merOrderId\":" +"\""+ merOrderId +"\""+","+
				"\"mid\":" +"\""+ mid +"\""+ ","+
				"\"msgType\":" +"\""+ msgType +"\""+ ","+
				"\"totalAmount\":" +"\""+ totalAmount +"\""+ ","+
				"\"instMid\":" +"\""+instMid+"\"" +","+
				"\"tradeType\":" +"\""+ tradeType +"\""+","+
				"\"sign\":" +"\""+ sign +"\""+ ","+
				"\"msgId\":" +"\""+msgId +"\""+ "," +
				"\"subAppId\":" +"\""+ subAppId +"\""+
				'}';
	}
}
