/*
 * Holds the fields of a picture-and-text message: title, text, content image URL, content URL with
 * its display name, and logo URL. parseContentMsg lets the base class parse the content first. It
 * then reads each field from the same JSON by its key through CommUtil.getString, so an absent key
 * stores null.
 */
package com.torlerel.hisenseplus.home.smartutil;

import org.json.JSONObject;

/**
 * 图片文字信息
 */
public class PicAndTextMsg extends PullRespBaseMsg {
    private String TAG = PicAndTextMsg.class.getSimpleName();

    private String mTitle;
    private String mText;
    private String mContentImgUrl;
    private String mContentUrl;
    private String mContentUrlName;
    private String mLogoUrl;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getContentImgUrl() {
        return mContentImgUrl;
    }

    public void setContentImgUrl(String contentImgUrl) {
        this.mContentImgUrl = contentImgUrl;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.mContentUrl = contentUrl;
    }

    public String getContentUrlName() {
        return mContentUrlName;
    }

    public void setContentUrlName(String contentUrlName) {
        this.mContentUrlName = contentUrlName;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }


    @Override
    public boolean parseContentMsg(String content) {
        // The base class's return value is not used; this method's result does not depend on it.
        super.parseContentMsg(content);

        try {
            JSONObject json = new JSONObject(content);
            // All six assignments come after the JSON is built, so invalid content leaves every
            // field at its earlier value; the method still returns true.
            mContentImgUrl = CommUtil.getString(json, "content_img_url");
            mContentUrl = CommUtil.getString(json, "content_url");
            mContentUrlName = CommUtil.getString(json, "content_url_name");
            mLogoUrl = CommUtil.getString(json, "logo_url");

            mTitle = CommUtil.getString(json, "title");
            mText = CommUtil.getString(json, "text");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


}
