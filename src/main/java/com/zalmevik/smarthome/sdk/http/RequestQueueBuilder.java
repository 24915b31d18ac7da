package com.zalmevik.smarthome.sdk.http;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

public class RequestQueueBuilder {

    /**  
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     * @param context A {@link Context}; not used.
     * @param stack An {@link HttpStack} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        // -1 selects the cache's default timeout.
        return newRequestQueue(context, stack, -1);
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on
     * it.
     * 
     * @param context
     *            A {@link Context}; not used.
     * @param stack
     *            An {@link HttpStack} to use for the network, or null for default.
     * @param maxTimeOut
     *            value passed to the cache; -1 or less for the default
     * @return A started {@link RequestQueue} instance.
     */    
    public static RequestQueue newRequestQueue(Context context, HttpStack stack,
            int maxTimeOut) {
        if (stack == null) {
            // API level 9 and above uses HurlStack. Older levels use HttpClientStack with the
            // user-agent string "volley/0".
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                // Use the HttpClient-based stack before API level 9.
                stack = new HttpClientStack(AndroidHttpClient.newInstance("volley/0"));
            }
        }       
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue ;
        // Any value at or below -1 means the default. 0 and above are passed to the cache
        // unchanged, so 0 is a real value.
        if (maxTimeOut <= -1) {
            // No value given, use the default
            queue = new RequestQueue(new RequestCache(null), network);
        } else {
            queue = new RequestQueue(new RequestCache(null, maxTimeOut), network);
        }
          
        // Callers always receive a queue that has already been started.
        queue.start();

        return queue;
    }
        
    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()}
     * on it.
     * 
     * @param context
     *            A {@link Context}; not used.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
        // A null stack lets the platform level choose the stack.
        return newRequestQueue(context, null);
    }
   
}
