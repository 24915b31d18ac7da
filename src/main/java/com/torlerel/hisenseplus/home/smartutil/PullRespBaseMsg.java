/*
 * Turns a JSON response message into an object. parseRespMsg hands the text to the private parse,
 * which reads the header fields by fixed key names through CommUtil and then passes the nested
 * content string to parseContentMsg. Subclasses override parseContentMsg to read their own fields
 * from that content, so one call fills both the shared header and the subtype data. Setters let
 * callers fill fields without parsing, but parse overwrites every header field it reads.
 */
package com.torlerel.hisenseplus.home.smartutil;

import org.json.JSONObject;

public class PullRespBaseMsg implements IPullRespMsgParse{

    private String TAG = PullRespBaseMsg.class.getSimpleName();
    private String mFormatId;
    private int mMsgType;
    private String mContent;
    private boolean mForceRemind;
    private long mExpireTime;
    private long mStartTime;
    private long mCustomerMsgId;
    private long mMsgId;
    private String mAction;
    private boolean mShouldArrirved;
    private int mMsgLevel;
    private int mMsgOwnerType;
    private String mMsgOwnerId;
    private String mMsgTypeCode;

    /**
     * JSON key names that parse looks up, one per header field; the string is the exact key
     * matched, so shouldArrirved keeps its spelling as written.
     */
    private String KEY_FORMAT_ID="formatId";
    private String KEY_MSG_TYPE="msgType";
    private String KEY_CONTENT="content";
    private String KEY_FORCE_REMIND="forceRemind";
    private String KEY_EXPIRE_TIME="expireTime";
    private String KEY_START_TIME="startTime";
    private String KEY_CUSTOMER_MSG_ID="customerMsgId";
    private String KEY_MSG_ID="msgId";
    private String KEY_SHOULD_ARRIRVED="shouldArrirved";
    private String KEY_MSG_LEVEL="msgLevel";
    private String KEY_MSG_OWNER_TYPE="msgOwnerType";
    private String KEY_MSG_OWNER_ID="msgOwnerId";
    private String KEY_MSG_TYPE_CODE="msgTypeCode";

    /**
     * No setter exists for this flag; in this class it is assigned only by parse, from the
     * shouldArrirved key.
     */
    public boolean getShouldArrirved() {
        return mShouldArrirved;
    }

    public void setFormatId(String mFormatId) {
        this.mFormatId = mFormatId;
    }

    public String getFormatId() {
        return mFormatId;
    }

    /**
     * parse later sets mAction to the formatId value, so an action set here before parsing is
     * replaced.
     */
    public void setAction(String act) {
        this.mAction= act;
    }

    public String getAction() {
        return mAction;
    }

    public void setMsgType(int mMsgType) {
        this.mMsgType = mMsgType;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getContent() {
        return mContent;
    }

    public void setForceRemind(boolean mForceRemind) {
        this.mForceRemind = mForceRemind;
    }

    public boolean getForceRemind() {
        return mForceRemind;
    }

    public void setExpireTime(long mExpireTime) {
        this.mExpireTime = mExpireTime;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setCustomerMsgId(long mCustomerMsgId) {
        this.mCustomerMsgId = mCustomerMsgId;
    }

    public long getCustomerMsgId() {
        return mCustomerMsgId;
    }

    public void setMsgId(long mMsgId) {
        this.mMsgId = mMsgId;
    }

    public long getMsgId() {
        return mMsgId;
    }

    public void setMsgLevel(int mMsgLevel) {
        this.mMsgLevel = mMsgLevel;
    }

    public int getMsgLevel() {
        return mMsgLevel;
    }

    public void setMsgOwnerType(int mMsgOwnerType) {
        this.mMsgOwnerType = mMsgOwnerType;
    }

    public int getMsgOwnerType() {
        return mMsgOwnerType;
    }

    public void setMsgOwnerId(String mMsgOwnerId) {
        this.mMsgOwnerId = mMsgOwnerId;
    }

    public String getMsgOwnerId() {
        return mMsgOwnerId;
    }

    public String getMsgTypeCode(){
    	return mMsgTypeCode;
    }

    /**
     * Base hook for the content string: it reads nothing and returns true, so a class without an
     * override parses as successful whenever the header parse succeeds.
     */
    @Override
    public boolean parseContentMsg(String text) {
        return true;
    }
    /**
     * Reads the header in the order listed; the first read that throws stops the rest, so fields
     * assigned before it keep their new values and later ones keep their old ones.
     */
    private boolean parse(String text){
        try {
            JSONObject object=new JSONObject(text);
            mFormatId=CommUtil.getString(object,KEY_FORMAT_ID);
            // mAction has no key of its own and mirrors formatId, e.g. formatId "x" gives
            // getAction() "x".
            mAction = mFormatId;
            mMsgType=CommUtil.getInt(object,KEY_MSG_TYPE);
            mContent=CommUtil.getString(object,KEY_CONTENT);
            mForceRemind=CommUtil.getBoolean(object,KEY_FORCE_REMIND);
            mExpireTime=CommUtil.getLong(object,KEY_EXPIRE_TIME);
            mStartTime=CommUtil.getLong(object,KEY_START_TIME);
            mCustomerMsgId=CommUtil.getLong(object,KEY_CUSTOMER_MSG_ID);
            mMsgId=CommUtil.getLong(object,KEY_MSG_ID);
            mShouldArrirved = CommUtil.getBoolean(object,KEY_SHOULD_ARRIRVED);
            mMsgLevel = CommUtil.getInt(object,KEY_MSG_LEVEL);
            mMsgOwnerType = CommUtil.getInt(object,KEY_MSG_OWNER_TYPE);
            mMsgOwnerId = CommUtil.getString(object,KEY_MSG_OWNER_ID);
            mMsgTypeCode = CommUtil.getString(object,KEY_MSG_TYPE_CODE);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        // Content is parsed only when present, and that result becomes the return value. If
        // content is null, the method returns true.
        if(mContent!=null){
            return parseContentMsg(mContent);
        }
        return true;
    }

    /**
     * Public entry point: false on a header failure, otherwise whatever parseContentMsg returns
     * for non-null content.
     */
    @Override
    public boolean parseRespMsg(String text) {
        return parse(text);
    }

    /**
     * Only part of the state is printed; content, start time, level, owner fields and type code
     * are left out.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("formatId:"+mFormatId+"  ");
        buffer.append("msgType:"+mMsgType+"  ");
        buffer.append("forceRemind:"+mForceRemind+"  ");
        buffer.append("expireTime:"+mExpireTime+"  ");
        buffer.append("customerMsgId:"+mCustomerMsgId+"  ");
        buffer.append("msgId:"+mMsgId+"  ");
        buffer.append("mAction:"+mAction+"  ");
        buffer.append("shouldArrirved:"+mShouldArrirved);

        return buffer.toString();
    }
}
