/*
 * Message subtype whose content JSON carries a title and a text, read by the overridden
 * parseContentMsg after the base class parses the header.
 */
package com.torlerel.hisenseplus.home.smartutil;

import org.json.JSONObject;

public class PureTextMsg extends PullRespBaseMsg {

    private String TAG = PureTextMsg.class.getSimpleName();

    private String mTitle;
    private String mText;

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getText() {
        return mText;
    }
    
    @Override
    public boolean parseContentMsg(String text) {
    	super.parseContentMsg(text);
        try{
        JSONObject object=new JSONObject(text);

            mTitle = CommUtil.getString(object,"title");
            mText = CommUtil.getString(object,"text");

        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
}
