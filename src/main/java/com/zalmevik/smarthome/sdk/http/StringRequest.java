package com.zalmevik.smarthome.sdk.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

/**
 * A canned request for getting the response body as a {@link String}.
 *
 */
public class StringRequest extends Request<String> {
    private Response.Listener<String> listener;

    @Override
    protected  void deliverResponse(String response) {
        deliverString(response);
    }
    /**
     * Creates a new request with the given method and URL.
     *
     * @param method the request method to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the {@link String} response
     * @param errorListener Error listener
     */
    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }
    /**
     * Creates a new request with the default method (0).
     *
     * @param url URL to fetch the string at
     * @param listener Listener to receive the {@link String} response
     * @param errorListener Error listener
     */

    public StringRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {

        this(0, url, listener, errorListener);
    }
    @Override
    public void cancel() {
        super.cancel();

        // Drop the listener once the request is cancelled.
        listener = null;
    }
    protected void deliverString(String response) {
        // Copied to a local so a cancel() that nulls the field between the check and the call
        // cannot cause a NullPointerException.
        final Response.Listener<String> listener = this.listener;
        if (listener != null) {
            listener.onResponse(response);
        }
    }
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String stringData = null;
        String contentEncoding=response.headers.get("Content-Encoding");
        // Case-insensitive substring match, so any Content-Encoding value containing "gzip" is
        // decompressed; a missing header takes the plain path.
        if(contentEncoding!=null&&contentEncoding.trim().toLowerCase().contains("gzip")){
            //gzip

            ByteArrayOutputStream baos=null;
            GZIPInputStream gzIn=null;
            try {
                gzIn=new GZIPInputStream(new ByteArrayInputStream(response.data));
                byte[] buffer = new byte[4096];
                int n = 0;
                baos=new ByteArrayOutputStream();
                // Reads 4096-byte chunks until end of stream; the output buffer grows as needed.
                while (-1 != (n = gzIn.read(buffer, 0, buffer.length))) {
                    baos.write(buffer, 0, n);
                }


                // The charset from the headers is applied to the decompressed bytes, not the raw
                // body.
                stringData=new String(baos.toByteArray(),HttpHeaderParser.parseCharset(response.headers));
            } catch (IOException e) {

                // Any read failure, including a body that is not really gzip, becomes a
                // ParseError. An unknown charset also lands here, because
                // UnsupportedEncodingException is an IOException.
                return Response.error(new ParseError());
            }finally{
                // Close failures are only logged and do not change the result already chosen.
                try {
                    if(baos!=null)
                        baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if(gzIn!=null)
                        gzIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }




        }else{
            try {

                stringData = new String(response.data, HttpHeaderParser.parseCharset(
                        response.headers));
            } catch (UnsupportedEncodingException e) {

                // An unknown charset falls back to the platform default charset instead of
                // failing.
                stringData = new String(response.data);
            }

        }

        // Cache headers are parsed the same way for both the gzip and the plain path.
        return Response.success(stringData, HttpHeaderParser.parseCacheHeaders(response));
    }

}
