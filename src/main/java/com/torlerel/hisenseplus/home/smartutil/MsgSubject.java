/*
 * Dispatches pushed messages to observers. attach pairs an ActionFilter with a MsgObserver, and
 * notifyUpdate calls each observer whose filter contains the incoming action. All map access is
 * synchronized on the subject, so observers run while the lock is held, and an attach or detach on
 * another thread waits until dispatch ends.
 */
package com.torlerel.hisenseplus.home.smartutil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 消息观察（复写此方法获得本次结果返回）
 */
public abstract class MsgSubject {
    private String TAG = MsgSubject.class.getSimpleName();

    /**
     * ActionFilter does not override equals or hashCode, so filters are keyed by identity: two
     * filters with identical actions are separate keys.
     */
    private HashMap<ActionFilter, MsgObserver> mMsgMap = new HashMap<ActionFilter, MsgObserver>();

    /**
     * 删除 value 中的所有对象
     * @param observer
     */
    public void detach(MsgObserver observer) {
        synchronized (this) {
            if (mMsgMap.containsValue(observer)) {
                Iterator<Map.Entry<ActionFilter, MsgObserver>>  iter = mMsgMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<ActionFilter, MsgObserver> entry = iter.next();
                    Object value = entry.getValue();
                    // One observer may sit under several filters, so every entry holding it is
                    // removed, not just the first.
                    if (observer.equals(value)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * 加入指定的消息观察器中
     * @param filter
     * @param observer
     */
    public synchronized void attach(ActionFilter filter, MsgObserver observer) {
        // An already attached filter instance keeps its first observer; the new observer is
        // ignored.
        if (!mMsgMap.containsKey(filter)) {
            mMsgMap.put(filter, observer);
        }
    }

    /**
     * 更新并获得消息返回内容
     * @param action
     * @param wifiId
     * @param msg
     */
    public void notifyUpdate(String action, String wifiId, Object msg) {
        synchronized (this) {
            Iterator<Map.Entry<ActionFilter, MsgObserver>>  iter = mMsgMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<ActionFilter, MsgObserver> entry = iter.next();
                ActionFilter instance = entry.getKey();
                Iterator<String> actionIter = instance.actionsIterator();
                while (actionIter.hasNext()) {
                    String actionStr = actionIter.next();
                    if (actionStr != null && actionStr.equals(action)) {
                        MsgObserver obj = entry.getValue();
                        obj.update(action, wifiId, msg);
                    }
                }
            }
        }
    }
}
