/*
 * Message subtype whose content JSON carries a title, a text and a home id, read in
 * parseContentMsg after the header is parsed.
 */
package com.torlerel.hisenseplus.home.smartutil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Because PullRespBaseMsg is not Serializable, Java serialization stores only the three fields
 * declared here; inherited header fields come back as defaults after deserialization.
 */
public class SelfGeneMsg extends PullRespBaseMsg  implements Serializable{

    private String TAG = SelfGeneMsg.class.getSimpleName();

    private String mTitle;
    private String mText;
    private String mHomeId;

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
    public void setHomeId(String homeId) {
        this.mHomeId = homeId;
    }

    public String getHomeId() {
        return mHomeId;
    }


    @Override
    public boolean parseContentMsg(String text) {
        try{

            JSONObject object=new JSONObject(text);
            mTitle = CommUtil.getString(object,"title");
            mText = CommUtil.getString(object,"text");
            mHomeId = CommUtil.getString(object,"homeid");
        }catch (Exception e){
            // On bad content JSON the fields keep their earlier values and the method still
            // returns true.
            e.printStackTrace();
        }
        return true;
    }
}
