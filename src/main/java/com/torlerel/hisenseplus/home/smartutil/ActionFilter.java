/*
 * Keeps an ordered, duplicate-free list of action strings that a subscriber wants; MsgSubject
 * walks it through actionsIterator to decide whether an observer gets a message.
 */
package com.torlerel.hisenseplus.home.smartutil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 值推送 Action过滤类
 */
public class ActionFilter {
    private String TAG = ActionFilter.class.getSimpleName();
    // actionlist to subscribe.
    private ArrayList<String> mActionList = new ArrayList<String>();

    public void addAction(String action) {
        // Skips a value already present, so the list never holds duplicates and a matching
        // observer is called once per filter.
        if ((mActionList != null) && (!mActionList.contains(action))) {
            mActionList.add(action);
        }
    }

    public boolean hasAction(String action) {
        if ((mActionList != null) && (mActionList.contains(action))) {
            return true;
        }
        return false;
    }

    public Iterator<String> actionsIterator(){
        if (mActionList != null) {
            return mActionList.iterator();
        }

        return null;
    }

}
