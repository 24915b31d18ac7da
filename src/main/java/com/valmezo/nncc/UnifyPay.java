/*
 * Runs a mobile payment through the UnifyPayPlugin along one of two routes. pay() loads merchant
 * parameters into the shared instance, and GetPrepayIdTask signs a pre-order request with MD5 and
 * posts it to UNIONPAY_URL. newPayInBack() instead posts only a bill number to the app backend
 * through GetUnionPayPrepare. Both tasks read "appPayRequest" from the reply and pass it to payWX
 * or payAliPay, chosen by payWay. Setup failures raise the local broadcast "newPayBack", and each
 * request and reply is also posted to a remote log endpoint through recordPayParam.
 */
package com.valmezo.nncc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyMd5;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.torlerel.hisenseplus.home.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifyPay {

    /**
     * Pre-order endpoint for the pay() route, set from the "UNIONPAY_URL" bundle entry; httpPost
     * returns null without sending anything when it is empty.
     */
    private String UNIONPAY_URL = "";
    private String notifyUrl = "";
    private String tradeType;
    private String merOrderId;
    private String instMid;
    private String msgType_wx;
    private String msgType_ali;
    private String mid_wx;
    private String tid_wx;
    private String msgSrc_wx;
    private String md5Key_wx;
    private String mid_ali;
    private String tid_ali;
    private String msgSrc_ali;
    private String md5Key_ali;
    private String subject;
    private String totalAmount;
    /**
     * Selects the channel: 0 goes to payWX, 1 goes to payAliPay; any other value matches neither
     * branch in the tasks.
     */
    private int payWay;
    /**
     * pay() sets this, but getNewParams overwrites it before every backend request, so it only
     * holds the inverted payType sent by the newPayInBack route.
     */
    private int newPayWay;
    /**
     * Used only by the newPayInBack route, where getNewParams writes it into the JSON body.
     */
    private String billNo;
    private String payData;
    private String wechatAppId = "YOUR_WECHAT_APP_ID";
    /**
     * Read in GetUnionPayPrepare.doInBackground to choose the backend path segment; "234" picks
     * the property-payment service and any other non-null value picks the commerce service.
     */
    private String payFlag;    // 当前的支付版本
    public CallbackContext currentCallbackContext;

    /**
     * Static, so it is shared by the singleton, its tasks and the static helpers (sentResult,
     * recordPayParam, newHttpPost); each getUnifyPay call replaces it.
     */
    private static Context context;

    /**
     * Lazily created shared instance; the fields written by pay or newPayInBack stay on it until
     * the async task reads them.
     */
    public static UnifyPay unifyPay = null;

    public static UnifyPay getUnifyPay(Context context) {
        if (unifyPay == null) {
            unifyPay = new UnifyPay();
        }
        // The context is refreshed on every call, not just on creation, so tasks started later
        // show dialogs and toasts on the most recent caller. The onPreExecute casts need this to
        // be an Activity.
        UnifyPay.context = context;
        return unifyPay;
    }

    /**
     * Sends the "newPayBack" local broadcast on every failure path (bad reply, error code, missing
     * app, HTTP error). The synchronous send means registered receivers run before this method
     * returns.
     */
    private static void sentResult() {
        Intent intent = new Intent("newPayBack");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Copies all merchant, terminal and key parameters for both channels from the bundle, then
     * starts the direct pre-order task. It returns false and shows a toast only if reading the
     * bundle throws.
     */
    public boolean pay(Bundle args) {
        try {
            tradeType = args.getString("tradeType");
            instMid = args.getString("instMid");
            msgType_wx = args.getString("msgType_wx");
            msgType_ali = args.getString("msgType_ali");
            notifyUrl = args.getString("notifyUrl");
            UNIONPAY_URL = args.getString("UNIONPAY_URL");
            subject = args.getString("subject");
            // totalAmount may arrive as a String or a number; a non-String value is read with
            // getInt and turned into text, so 100 becomes "100".
            if (args.get("totalAmount") instanceof String) {
                totalAmount = args.getString("totalAmount");
            } else {
                totalAmount = args.getInt("totalAmount") + "";
            }
            payWay = args.getInt("payWay");
            newPayWay = args.getInt("payWay");
            merOrderId = args.getString("merOrderId");
            mid_wx = args.getString("mid_wx");
            tid_wx = args.getString("tid_wx");
            msgSrc_wx = args.getString("msgSrc_wx");
            md5Key_wx = args.getString("md5Key_wx");
            mid_ali = args.getString("mid_ali");
            tid_ali = args.getString("tid_ali");
            msgSrc_ali = args.getString("msgSrc_ali");
            md5Key_ali = args.getString("md5Key_ali");
        } catch (Exception e) {
            Toast.makeText(context, "支付参数错误，请重试", Toast.LENGTH_LONG).show();
            return false;
        }
        // The task runs after every field is set, because doInBackground builds its request from
        // these instance fields rather than from the bundle.
        new GetPrepayIdTask().execute();
        return true;
    }

    /**
     * Starts the backend-prepared route, which needs only payWay, billNo, merOrderId and payFlag.
     * The merchant keys stay on the backend, so the client does no signing here.
     */
    public boolean newPayInBack(Bundle args, String payFlag) {
        try {
            payWay = args.getInt("payWay");
            billNo = args.getString("billNo");
            merOrderId = args.getString("merOrderId");
            this.payFlag = payFlag;
        } catch (Exception e) {
            Toast.makeText(context, "支付参数错误，请重试", Toast.LENGTH_LONG).show();
            return false;
        }
        new GetUnionPayPrepare().execute();
        return true;
    }

    /**
     * Direct pre-order task: it signs the request, posts it off the main thread, then on the main
     * thread parses the reply and starts the chosen channel.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        private String accessToken;

        public GetPrepayIdTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask() {
        }

        @Override
        protected void onPreExecute() {
            // The cast assumes the stored context is an Activity; if the activity is finishing, no
            // dialog is created, which is why onPostExecute checks dialog for null.
            if (!((Activity) context).isFinishing()) {
                dialog = ProgressDialog.show(context, context.getString(R.string.app_tip), context.getString(R.string.getting_prepayid));
            } else {
                Log.e("", "activity空了");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null result means the HTTP call failed, returned nothing, or returned a non-200
            // status; httpPost raises no broadcast of its own, so the else branch here sends it.
            if (result != null) {
                Log.i("tag", "onPostExecute-->" + result);
                JSONObject json = new JSONObject();
                try {
                    //解析服务器返回的json串
                    json = new JSONObject(result);
                    // The reply must carry errCode; a case-insensitive "SUCCESS" hands the
                    // appPayRequest string straight to the channel SDK without any change. No
                    // broadcast is sent on this path, so the result comes only from the plugin
                    // listener.
                    if (json.getString("errCode").equalsIgnoreCase("SUCCESS")) {
                        if (payWay == 0) {
                            payWX(json.getString("appPayRequest"));
                        } else if (payWay == 1) {
                            payAliPay(json.getString("appPayRequest"));
                        }
                    } else {
                        String msg = json.getString("errMsg");
                        Toast.makeText(context, String.format(context.getString(R.string.get_prepayid_fail), msg), Toast.LENGTH_LONG).show();
                        sentResult();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks errCode, errMsg or appPayRequest, ends
                    // here and is reported only through the broadcast.
                    e.printStackTrace();
                    sentResult();
                }
            } else {
                sentResult();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = UNIONPAY_URL;
            String entity = null;
            // payWay 0 builds the signed payWX request and 1 builds the signed payAliPay request;
            // any other value leaves entity null.
            if (payWay == 0) {
                entity = getWeiXinParams();
            } else if (payWay == 1) {
                entity = getAliPayParm();
            }
            Log.d("PayUnion", "doInBackground, url = " + url);
            Log.d("PayUnion", "doInBackground, entity = " + entity);
            // This is a blocking network call, which is why it lives in doInBackground;
            // recordPayParam inside httpPost logs the request before it is sent.
            byte[] buf = httpPost(url, entity);
            if (buf != null && buf.length != 0) {
                String content = new String(buf);
                Log.d("PayUnion", "doInBackground, content = " + content);
                try {
                    // The reply is also posted to the log endpoint before it is returned to
                    // onPostExecute.
                    recordPayParam("银联下单结果:" + content);
                    return content;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("WWW", "doInBackground, Exception = " + e.getMessage());
                    return null;
                }
            }
            return null;
        }
    }

    // 通过应用后台预下单，再调起银联支付
    private class GetUnionPayPrepare extends AsyncTask<Void, Void, String> {
        /**
         * Set only when the activity is not finishing, so it may stay null.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            if (!((Activity) context).isFinishing()) {
                dialog = ProgressDialog.show(context, context.getString(R.string.app_tip), context.getString(R.string.getting_prepayid));
            } else {
                Log.e("", "activity空了");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result != null) {
                Log.i("tag", "onPostExecute-->" + result);
                // The backend wraps the result: "msg" holds the text for the user, and "data"
                // holds the errCode/appPayRequest object, in the same shape GetPrepayIdTask reads
                // at the top level.
                JSONObject resultJson = new JSONObject();
                JSONObject json = new JSONObject();
                String errmsg = new String();
                try {
                    //解析服务器返回的json串
                    resultJson = new JSONObject(result);
                    errmsg = resultJson.getString("msg");
                    json = resultJson.getJSONObject("data");
                    // errmsg is read before data, so if "data" or "errCode" is missing the catch
                    // branch can still show the backend's msg; if "msg" itself is missing, errmsg
                    // stays the empty string.
                    if (json.getString("errCode").equalsIgnoreCase("SUCCESS")) {
                        if (payWay == 0) {
                            payWX(json.getString("appPayRequest"));
                        } else if (payWay == 1) {
                            payAliPay(json.getString("appPayRequest"));
                        }
                    } else {
                        // The error dialog is posted to the main looper's handler, so it is shown
                        // on the UI thread with the shared context.
                        final String finalErrmsg = errmsg;
                        new Thread(new Runnable() {
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage(finalErrmsg);
                                        builder.setTitle("错误");
                                        builder.setPositiveButton("确定", null);
                                        builder.create().show();
                                    }
                                });
                            }
                        }).start();
                        String msg = json.getString("errMsg");
                        String.format(context.getString(R.string.get_prepayid_fail), msg);
                        // The broadcast here covers a parsed reply with a non-success code; a null
                        // result gets no broadcast in this method, because newHttpPost already
                        // sent it on non-200 status or on an exception.
                        sentResult();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same dialog as the error-code branch, shown with whatever msg was parsed
                    // before the JSONException.
                    final String finalErrmsg1 = errmsg;
                    new Thread(new Runnable() {
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(finalErrmsg1);
                                    builder.setTitle("错误");
                                    builder.setPositiveButton("确定", null);
                                    builder.create().show();
                                }
                            });
                        }
                    }).start();

                    sentResult();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Builds the small JSON body and, as a side effect, sets newPayWay from payWay.
            String entity = getNewParams();
            // The host comes from the "appUrl" preference and must end with "/" because the path
            // is appended directly; the default already does.
            String host = context.getSharedPreferences("appUrl", Context.MODE_PRIVATE).getString("appUrl", "https://service.example/");
            String url = host + (payFlag.equals("234") ? "xwj-property-payment" : "xwj-commerce-sale")
                    + "/unionPayPrepare/unionOrderPrepayV34";
            Log.d("PayUnionNew", "doInBackground, entity = " + entity);
            // Unlike httpPost, newHttpPost shows its own network-error dialog and sends the
            // broadcast when it fails.
            byte[] buf = newHttpPost(url, entity);
            if (buf != null && buf.length != 0) {
                String content = new String(buf);
                Log.d("PayUnion", "doInBackground, content = " + content);
                try {
                    recordPayParam("银联下单结果:" + content);
                    return content;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("WWW", "doInBackground, Exception = " + e.getMessage());
                    return null;
                }
            }
            return null;
        }
    }

    private String getAliPayParm() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        // The map serves as the signing input; buildSignString sorts the keys, so insertion order
        // does not matter.
        Map<String, String> param = new HashMap<String, String>();

        param.put("notifyUrl", notifyUrl);
        param.put("tid", tid_ali);
        param.put("msgSrc", msgSrc_ali);
        param.put("requestTimestamp", sdf.format(new Date()));
        param.put("merOrderId", merOrderId);
        param.put("totalAmount", totalAmount + "");
        param.put("mid", mid_ali);
        param.put("msgType", msgType_ali);
        param.put("instMid", instMid);
        param.put("mobile", "13800000000");
        // msgId reuses merOrderId, and merchantUserId reuses mid_ali, so both are covered by the
        // signature with those values.
        param.put("msgId", merOrderId);
        param.put("orderSource", "NETPAY");
        param.put("merchantUserId", mid_ali);
        // The signature is computed before "sign" is added, and buildSignString skips "sign"
        // anyway, so the signature never covers itself.
        String signString = buildSignString(param);
        String sign = signWithMd5(signString, md5Key_ali, "UTF-8");
        param.put("sign", sign);

        // Every value is copied back from the signed map, so the sent fields match the signed ones
        // exactly, including the single requestTimestamp.
        PostonRequest request = new PostonRequest();
        request.notifyUrl = param.get("notifyUrl");
        request.tid = param.get("tid");
        request.msgSrc = param.get("msgSrc");
        request.requestTimestamp = param.get("requestTimestamp");
        request.merOrderId = param.get("merOrderId");
        request.totalAmount = param.get("totalAmount");
        request.mid = param.get("mid");
        request.msgType = param.get("msgType");
        request.instMid = param.get("instMid");
        request.mobile = param.get("mobile");
        request.msgId = param.get("msgId");
        request.orderSource = param.get("orderSource");
        request.merchantUserId = param.get("merchantUserId");

        request.sign = sign;


        return request.toString();
    }

    /**
     * Builds the signed request for payWay 0; msgType_wx is not read, and the fixed value
     * "wx.appPreOrder" is signed instead.
     */
    private String getWeiXinParams() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Map<String, String> param = new HashMap<String, String>();

        param.put("notifyUrl", notifyUrl);

        param.put("instMid", instMid);
        param.put("merOrderId", merOrderId);
        param.put("mid", mid_wx);
        param.put("msgId", merOrderId);
        param.put("msgSrc", msgSrc_wx);
        param.put("msgType", "wx.appPreOrder");
        // subAppId is signed as wechatAppId, the same id that payWX later passes to the plugin's
        // initialize.
        param.put("subAppId", wechatAppId);
        param.put("requestTimestamp", sdf.format(new Date()));
        param.put("tid", tid_wx);
        param.put("totalAmount", totalAmount + "");
        param.put("tradeType", tradeType);


        // tradeType and every other non-empty value take part in the signature; a null or empty
        // field such as notifyUrl is left out of the signed string.
        String signString = buildSignString(param);
        String sign = signWithMd5(signString, md5Key_wx, "UTF-8");
        param.put("sign", sign);

        // msgId, totalAmount, instMid and tradeType are read from the fields rather than the map,
        // but they hold the same values that were signed.
        WXRequest request = new WXRequest();
        request.notifyUrl = param.get("notifyUrl");
        request.tid = param.get("tid");
        request.msgSrc = param.get("msgSrc");
        request.requestTimestamp = param.get("requestTimestamp");
        request.merOrderId = param.get("merOrderId");
        request.mid = param.get("mid");
        request.msgType = param.get("msgType");
        request.subAppId = param.get("subAppId");
        request.msgId = merOrderId;
        request.totalAmount = totalAmount;
        request.instMid = instMid;
        request.tradeType = tradeType;
        request.sign = sign;
        return request.toString();
    }

    /**
     * Builds the JSON body by concatenation, with no escaping: payWay 0 with billNo "B1" and
     * merOrderId "M1" yields {"billNo":"B1","payType":"1","merOrderId":"M1"}.
     */
    private String getNewParams() {
        Map<String, String> param = new HashMap<String, String>();
        // 支付方式是0的话传1给后台
        if (payWay == 1) {
            // The mapping is inverted: payWay 1 sends payType "0", and any other payWay, including
            // 0, sends "1".
            newPayWay = 0;
        } else {
            newPayWay = 1;
        }
        //JSON
        return "{" +
                "\"billNo\":\"" + billNo + "\"," +
                "\"payType\":\"" + newPayWay + "\"," +
                "\"merOrderId\":\"" + merOrderId + "\"" +
                "}";
    }

    /**
     * Runs on the main thread from onPostExecute; it checks that package com.tencent.mm is
     * present, then hands payData to the plugin on channel "01".
     */
    private void payWX(String payData) {
        boolean isPaySupported = isWeixinAvilible(context);
        if (isPaySupported) {
            Log.d("PayWx", "payWX: api level = " + Build.VERSION.SDK_INT);
            // Android 10及以上先把微信调到前台，再发送支付请求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A missing launch intent makes getComponent throw; that is caught here and only
                // logged, and the payment request below is still sent.
                try {
                    Log.d("PayWx", "payWX: 启动微信客户端");
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is needed because the stored context is used for startActivity;
                    // launching by component brings the existing app to the front.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName componentName = intent.getComponent();
                    mainIntent.setComponent(componentName);
                    context.startActivity(mainIntent);
                } catch (Exception e) {
                    Log.d("PayWx", "payWX: 启动微信客户端失败！！！！！ error = " + e.getMessage());
                }

            }
            Log.d("PayWx", "payWX: 发送支付请求！");
            UnifyPayRequest msg = new UnifyPayRequest();
            msg.payChannel = "01";
            msg.payData = payData;
            // The plugin is set up with wechatAppId on every call before sending; the listener
            // only logs the code, so this class never reports the outcome.
            UnifyPayPlugin.getInstance(context)
                    .setListener(new UnifyPayListener() {
                        @Override
                        public void onResult(String code, String error) {
                            Log.e("WWW", "onResult:-----" + code + "------:" + error);
                        }
                    })
                    .initialize(wechatAppId);
            // getInstance is called again with the same context, and the request uses the listener
            // and app id set just above.
            UnifyPayPlugin.getInstance(context).sendPayRequest(msg);
        } else {
            Toast.makeText(context, "请安装微信", Toast.LENGTH_LONG).show();
            sentResult();
        }
    }

    /**
     * Sends payData on channel "02"; unlike payWX it sets a listener but never calls initialize.
     */
    private void payAliPay(String payData) {
        // 检查是否安装了支付宝客户端
        boolean isPaySupported = checkAliPayInstalled(context);
        if (isPaySupported) {
            UnifyPayRequest msg = new UnifyPayRequest();
            msg.payChannel = "02";
            msg.payData = payData;
            UnifyPayPlugin.getInstance(context).setListener(new UnifyPayListener() {
                @Override
                public void onResult(String code, String error) {
                    Log.e("WWW", "onResult:-----" + code + "------:" + error);
                    code.equals("0000");
                }
            });
            UnifyPayPlugin.getInstance(context).sendPayRequest(msg);
        } else {
            Toast.makeText(context, "请安装支付宝", Toast.LENGTH_LONG).show();
            sentResult();
        }
    }

    /**
     * MD5签名
     */
    public static String signWithMd5(String signString, String md5Key, String encoding) {
        Log.d("PayUnion", "signStr:" + signString);
        // The key is appended after the sorted string, so "a=1&b=2" with key "K" hashes the bytes
        // of "a=1&b=2K".
        signString = signString + md5Key;

        // The hex digest is uppercased before it is returned, so the sent sign is always uppercase
        // hex.
        return UnifyMd5.md5Hex(getContentBytes(signString, encoding)).toUpperCase();
    }

    private static byte[] getContentBytes(String content, String charset) {
        // A null or empty charset falls back to the platform default encoding; an unsupported name
        // becomes an unchecked RuntimeException rather than a checked one.
        if (charset == null || "".equals(charset)) {
            return content.getBytes();
        }
        try {
            return content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
        }
    }

    /**
     * Produces the canonical sign string: {b="2", a="1", sign="x", c=""} gives "a=1&b=2".
     */
    public static String buildSignString(Map<String, String> input) {
        List<String> keys = new ArrayList<String>(input.size());
        for (String key : input.keySet()) {
            // The sign fields are excluded, and so is any null or empty value; both the key and
            // its "&" are dropped, not written as "key=".
            if (!"sign".equals(key)
                    && !"sign_type".equals(key)
                    && !(input.get(key) == null || input.get(key).equals(""))) {
                keys.add(key);
            }
        }
        // The keys are sorted by natural String order, which is case-sensitive, so "Z" sorts
        // before "a".
        Collections.sort(keys);
        StringBuilder prestr = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = input.get(key);
            // The last pair gets no trailing "&"; an empty map yields the empty string.
            if (i == keys.size() - 1) {
                prestr.append(key + "=" + value);
            } else {
                prestr.append(key + "=" + value + "&");
            }
        }

        return prestr.toString();
    }

    /**
     * 检查支付宝是否安装
     */
    public boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 检查微信是否安装，并在内存或存储空间不足时提醒用户
     */
    public boolean isWeixinAvilible(Context context) {
        // Presence of the package is the only thing returned; the memory and storage checks below
        // only show warnings and never block payment.
        boolean hasWeixin = this.hasPackage(context, "com.tencent.mm");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo info = new MemoryInfo();
        am.getMemoryInfo(info);

        boolean isLowM = false;
        boolean isLowS = false;
        // The threshold is 200 MiB, which is 209,715,200 bytes of available system RAM from
        // ActivityManager.
        if (info.availMem < 200 * 1024 * 1024) {
            isLowM = true;
        }
        Log.d("PayWx==>", "isWeixinAvilible: 剩余内存 = " + Formatter.formatFileSize(context, info.availMem));
        long fm = this.getMemFree(context);
        long fs = this.getSdFree(context);
        Log.d("PayWx==>", "isWeixinAvilible: 剩余存储空间 = " + Formatter.formatFileSize(context, fm) + ", " + Formatter.formatFileSize(context, fs));
        // The data partition is always tested, while external storage counts only when getSdFree
        // did not return -1 (unmounted).
        if (fm < 200 * 1024 * 1024 || (fs != -1 && fs < 200 * 1024 * 1024)) {  // 存储空间少于200M时提醒用户清理
            isLowS = true;
        }

        // The combined message is checked first so that only one toast appears when both
        // conditions hold.
        if (isLowM && isLowS) {
            Toast.makeText(context, "系统内存和存储空间过低，部分功能可能不可用，请及时清理！", Toast.LENGTH_LONG).show();
        } else if (isLowS) {
            Toast.makeText(context, "存储空间过低，部分功能可能不可用，请及时清理！", Toast.LENGTH_LONG).show();
        } else if (isLowM) {
            Toast.makeText(context, "系统内存过低，部分功能可能不可用，请及时清理！", Toast.LENGTH_LONG).show();
        }

        return hasWeixin;
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param pckName：应用包名
     */
    private boolean hasPackage(Context context, String pckName) {
        boolean exist = false;
        if (context != null && pckName != null) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent; that
                // exception is the only signal the method relies on.
                context.getPackageManager().getPackageInfo(pckName, PackageManager.GET_GIDS);
                Log.d("PayWx==>", "hasPackage: [" + pckName + "] is exist.");
                exist = true;
            } catch (NameNotFoundException e) {
                Log.d("PayWx==>", "hasPackage: [" + pckName + "] is not exist.");
            }
        } else {
            Log.d("PayWx==>", "hasPackage: param is null.");
        }
        return exist;
    }

    /**
     * Despite its name, this returns the free bytes on the data-directory partition, not RAM.
     */
    private long getMemFree(Context context) {
        Log.d("PayWx==>", "getMemFree: " + Environment.getDataDirectory().getPath());
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long size;
        // 未来可以用getBlockSizeLong()和getAvailableBlocksLong()来代替
        // 在api18以后getBlockSize()被标记为过期
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The cast to long comes before the multiply so it cannot overflow: 1,000,000 blocks
            // times 4096 bytes is 4,096,000,000, which is above int's 2,147,483,647.
            size = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        } else {
            size = statFs.getAvailableBytes();
        }
        return size;
    }

    // 存在存储卡时返回其剩余空间，否则返回-1
    private long getSdFree(Context context) {
        // -1 is the "no mounted card" sentinel that isWeixinAvilible checks before comparing
        // against the threshold.
        long size = -1;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("PayWx==>", "getSdFree: " + Environment.getExternalStorageDirectory().getPath());
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // 同上
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            } else {
                size = statFs.getAvailableBytes();
            }
        }
        return size;
    }

    /**
     * Used by the pay() route: it posts the body with a text/xml content type and returns the raw
     * reply bytes, or null for an empty URL, a non-200 status or any exception. It does not
     * broadcast.
     */
    public static byte[] httpPost(String url, String entity) {
        if (url == null || url.length() == 0) {
            Log.e("SDK_Sample.Util", "httpPost, url is null");
            return null;
        }
        // A new client and connection manager are built for each call, so nothing is pooled across
        // requests.
        HttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            httpPost.setEntity(new StringEntity(entity, "utf-8"));
            httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            // The request is logged remotely before it is sent, so the log entry exists even if
            // the send then fails.
            recordPayParam("银联下单请求:" + entity);
            HttpResponse resp = httpClient.execute(httpPost);
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e("SDK_Sample.Util", "httpGet fail, status code = " + resp.getStatusLine().getStatusCode());
                return null;
            }
            return EntityUtils.toByteArray(resp.getEntity());
        } catch (Exception e) {
            Log.e("SDK_Sample.Util", "httpPost exception, e = " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Used by the backend route: it posts a JSON body and, unlike httpPost, shows its own error
     * dialog and sends the "newPayBack" broadcast when it fails.
     */
    public static byte[] newHttpPost(String url, String entity) {
        if (url == null || url.length() == 0) {
            Log.e("SDK_Sample.Util", "httpPost, url is null");
            return null;
        }
        HttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            httpPost.setEntity(new StringEntity(entity, "utf-8"));
            httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
            recordPayParam("银联下单请求:" + entity);
            HttpResponse resp = httpClient.execute(httpPost);
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e("SDK_Sample.Util", "newHttpGet fail, status code = " + resp.getStatusLine().getStatusCode());
                // Called from doInBackground, so the dialog has to be posted to the main looper's
                // handler to be shown on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("网络错误，请您稍后再试");
                                builder.setTitle("错误");
                                builder.setPositiveButton("确定", null);
                                builder.create().show();
                            }
                        });
                    }
                }).start();
                sentResult();
                return null;
            }
            return EntityUtils.toByteArray(resp.getEntity());
        } catch (Exception e) {
            Log.e("SDK_Sample.Util", "httpPost exception, e = " + e.getMessage());
            e.printStackTrace();
            // Exceptions such as timeouts broadcast but show no dialog, unlike a non-200 status.
            sentResult();
            return null;
        }
    }

    /**
     * Synchronous network call, so every caller must be off the main thread; here it is reached
     * only from doInBackground and from the two post helpers those tasks call.
     */
    public static void recordPayParam(String record) {
        // It reads the same "appUrl" preference as the backend route, so the log requests go to
        // the same host.
        String host = context.getSharedPreferences("appUrl", Context.MODE_PRIVATE).getString("appUrl", "https://service.example/");
        String url = host + "xwj-commerce-sale/saleLog/printLog";
        HttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            httpPost.setHeader("Content-Type", "application/json");
            StringEntity stringEntity = new StringEntity(record, "utf-8");
            httpPost.setEntity(stringEntity);
            // The response is read only for its status code, and any failure is logged and
            // dropped, so logging can never break the payment flow.
            HttpResponse resp = httpClient.execute(httpPost);
            Log.i("httpResponse", " && " + resp.getStatusLine().getStatusCode() + record);

        } catch (Exception e) {
            Log.e("recordPayParam", "httpPost exception, e = " + e.getMessage());
        }
    }

    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset that handles http on port 80 and
     * https on port 443.
     */
    private static HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // This replaces the hostname verifier on the shared default socket factory, so the
            // setting affects every client that uses that factory.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // The thread-safe manager lets one client be used from several threads, though each
            // helper creates its own client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If setup throws, a DefaultHttpClient with library defaults is returned instead, so
            // callers always get a client.
            return new DefaultHttpClient();
        }
    }
}
