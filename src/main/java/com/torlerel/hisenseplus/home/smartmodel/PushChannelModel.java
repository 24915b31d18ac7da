package com.torlerel.hisenseplus.home.smartmodel;

/**
 * One entry of get-msg-and-channels' pushChannels.
 */
public class PushChannelModel {
    private String pushChannel;

    public String getPushChannel() {
        return pushChannel;
    }
}
