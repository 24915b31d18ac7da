/*
 * Holds the fields of a payment request as public strings and renders them with toString as a
 * JSON-style object. Every value is wrapped in quotes, including the amount.
 */
package com.valmezo.nncc;

public class PostonRequest {

	public String msgId;			/* 消息ID */
	public String msgSrc;		/* 消息来源 */
	public String msgType;	/* 消息类型 */
	public String requestTimestamp;		/* 发送时间 */
	public String merOrderId;	/* 商户订单号 */
	public String mid;			/* 商户号 */
	public String tid;				/* 商户终端号 */
	public String instMid;			/* 行业类型 */
	public String totalAmount;    	/* 交易总金额 */
	public String merchantUserId;	/* 用户标识码 */
	public String mobile;		/* 充值手机号码 */
	public String orderSource;	/* 交易来源订单号 */
	/*
	 * 通知地址
	 */
	public String notifyUrl;
	/*
	 * 签名
	 */
	public String sign;


	@Override
	public String toString() {
		// Keys are written in a fixed order, with notifyUrl first and sign last. A null field
		// appears as the quoted text "null". Values are inserted as they are, with no escaping.
		return "{" +
				"\"notifyUrl\":" +"\""+ notifyUrl +"\""+ ","+
				"\"msgId\":" +"\""+msgId +"\""+ "," +
				"\"msgSrc\":" +"\""+ msgSrc +"\""+ ","+
				"\"msgType\":" +"\""+ msgType +"\""+ ","+
				"\"requestTimestamp\":" +"\""+ requestTimestamp +"\""+","+
				"\"merOrderId\":" +"\""+ merOrderId +"\""+","+
				"\"mid\":" +"\""+ mid +"\""+ ","+
				"\"tid\":" +"\""+ tid +"\""+","+
				"\"instMid\":" +"\""+instMid+"\"" +","+
				"\"totalAmount\":" +"\""+ totalAmount +"\""+ ","+
				"\"merchantUserId\":" +"\""+ merchantUserId +"\""+ ","+
				"\"mobile\":" +"\""+ mobile +"\""+","+
				"\"orderSource\":" +"\""+ orderSource +"\""+ ","+
				"\"sign\":" +"\""+ sign +"\""+
				'}';
	}


}
