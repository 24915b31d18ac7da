/*
 * Singleton that listens for connectivity broadcasts, passes each one to registered listeners,
 * then starts or stops the protocol stack in HisMainManager as Wi-Fi connects or disconnects. init
 * must run first: it stores the connectivity manager the query methods need and registers the
 * receiver on the application context, replacing any earlier one. release unregisters the receiver
 * and drops all listeners. Listener registration, init and release are synchronized on the
 * instance.
 */
package com.torlerel.hisenseplus.home.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class NetWorkManager   {

    String TAG = NetWorkManager.class.getSimpleName();

    private ConnectivityManager mConnManager;  ///网络管理

    /**
     * Static, so getInstance can lock on it before any instance exists.
     */
    private static Object mLock = new Object();

    private static NetWorkManager mInstance;

    private Context mContext; ///上下文
    private NetWorkReceiver mNetReceiver;
    private ArrayList<OnNetChangeListener> mListenerList = new ArrayList<>();

    public NetWorkManager() {
    }

    /**
     * Creates the shared instance lazily under mLock; the public constructor can still make
     * separate instances.
     */
    public static NetWorkManager getInstance() {
        synchronized (mLock) {
            if(mInstance == null) {
                mInstance = new NetWorkManager();
            }
        }
        return mInstance; //单例网络变化监听
    }

    /**
     * Duplicates are ignored by equals; listeners are called in the order they were registered.
     */
    public synchronized void register(OnNetChangeListener listener) {
        if(!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }

    }

    public synchronized void unregister(OnNetChangeListener listener) {
        if(mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }

    }
    /**
     * The application context is kept rather than the one passed in, and any previous receiver is
     * unregistered first so only one receiver delivers broadcasts.
     */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();

        if(mNetReceiver != null) {
            mContext.unregisterReceiver(mNetReceiver);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); ///网络变化广播
        mNetReceiver = new NetWorkReceiver();
        mContext.registerReceiver(mNetReceiver, filter);
        this.mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    }

    /**
     * Does nothing if init never ran or release already ran; mConnManager is kept, so the query
     * methods still answer afterwards.
     */
    public synchronized void release() {
        if(this.mNetReceiver != null) {
            this.mContext.unregisterReceiver(this.mNetReceiver);
            this.mListenerList.clear();
            this.mNetReceiver = null;
            this.mContext = null;
        }
    }

    /**
     * False before init; otherwise true only when the active network is both available and
     * connected.
     */
    public boolean isNetworkConnected() {
        if(this.mConnManager != null) {
            NetworkInfo mNetInfo = this.mConnManager.getActiveNetworkInfo();
            if(mNetInfo != null && mNetInfo.isAvailable() && mNetInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks only at the active network, so this is false when Wi-Fi is connected but another
     * network is the default.
     */
    public boolean isWifiConnected() {
        if(this.mConnManager != null) {
            NetworkInfo mNetInfo = this.mConnManager.getActiveNetworkInfo();
            if(mNetInfo != null && mNetInfo.isAvailable() && mNetInfo.isConnected() && ConnectivityManager.TYPE_WIFI == mNetInfo.getType()) {
                return true;
            }
        }

        return false;
    }
    ///CELLULAR  数据
    public boolean isMobileConnected() {
        if(this.mConnManager != null) {
            NetworkInfo mNetInfo = this.mConnManager.getActiveNetworkInfo();
            if(mNetInfo != null && mNetInfo.isAvailable() && mNetInfo.isConnected() && mNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;  ///数据连接成功返回true
            }
        }

        return false;
    }

    public interface OnNetChangeListener {
        void onChange(Context context, Intent intent);
    }

    /**
     * Registered by init for CONNECTIVITY_ACTION, so onReceive runs on the main thread.
     */
    private class NetWorkReceiver extends BroadcastReceiver {
        /**
         * Listeners are told first, then the stack decision is made: stop when the broadcast's
         * network is DISCONNECTED and Wi-Fi is down, start when it is CONNECTED and Wi-Fi is up.
         * Mobile data dropping while Wi-Fi stays up therefore does not stop the stack.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "----onReceive:"+action);
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {  ////网络状态变化监听
                Iterator<OnNetChangeListener> iterator = mListenerList.iterator();

                while(iterator.hasNext()) {
                    OnNetChangeListener listener = iterator.next();
                    listener.onChange(context, intent);
                }
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // If the broadcast carries no "networkInfo" extra, neither start nor stop is
                // called.
                NetworkInfo aNetInfo = intent.getParcelableExtra("networkInfo");
                if (aNetInfo != null) {
                    if (aNetInfo.getState().equals(NetworkInfo.State.DISCONNECTED) && !mWifi.isConnected()) {
                        Log.d(TAG, "@@@WIFI_DISCONNECTED@@@");  ///关闭协议栈
                        HisMainManager.getInstance().stopProtocol();
                    } else if (aNetInfo.getState().equals(NetworkInfo.State.CONNECTED) && mWifi.isConnected()) {
                        ///网络连接打开
                        HisMainManager.getInstance().startProtocol();//////开启协议栈
                        Log.d(TAG, "@@@WIFI_CONNECTED@@@");
                    }
                }

            } else {
                Log.d(TAG, "@@@WIFI INFO IS NONE@@@");
            }
        }
    }
}
