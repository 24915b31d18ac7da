package com.zalmevik.ngxpushstream.Impl;

/** The id, channel, tag and time of the last message parsed; tag and time mark the long-poll place. */
public class NgxPushMsgFormatParams {
	private Long msgid;
	private String msgChannel;
	private String msgTag;
	private String msgTime;

	public void setMsgid(Long msgid) {
		this.msgid = msgid;
	}

	public void setMsgChannel(String msgChannel) {
		this.msgChannel = msgChannel;
	}

	public String getMsgTag() {
		return msgTag;
	}

	public void setMsgTag(String msgTag) {
		this.msgTag = msgTag;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
