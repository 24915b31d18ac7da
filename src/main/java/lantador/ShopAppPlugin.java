/*
 * Exposes one Cordova action, GoodsCompare, which reads a goods object from the first argument and
 * opens its goodsUrl through one of two SDKs, chosen by pagetype. Pagetype "1" goes to showTaobao,
 * which opens the URL with AlibcTrade and passes the trade callback's outcome back to the
 * JavaScript caller. Pagetype "0" goes to jumpJd, which hands the URL to the Kepler SDK and
 * handles its status codes on the main thread with a progress dialog, toasts or a view intent. The
 * dialog and the current Kepler task are fields, so repeated jumps share them.
 */
package lantador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.torlerel.hisenseplus.home.R;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAppPlugin extends CordovaPlugin {
    public Context appContext;

    private Boolean sdk_inited = false;
    /**
     * Bound to the main looper at construction, whichever thread creates the plugin.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Built lazily on the first status 1 and kept, so later jumps show and dismiss the same
     * dialog.
     */
    private Dialog mAlertDialog = null;

    /**
     * Holds the task from the latest openAppWebViewPage call. Cancelling the dialog marks it
     * cancelled, and any status other than 1 sets it to null.
     */
    private KelperTask mKelperTask;
	/**
	 * One attach-parameter object is passed unchanged to every jump.
	 */
	private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    @Override
    public void initialize(CordovaInterface cordova,
                           CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Stores the application context, which outlives the activity.
        appContext = cordova.getActivity().getApplicationContext();
        if (!sdk_inited) {
            // no SDK initialization is performed here
        }
    }

    /**
     * Returns true only for GoodsCompare. Any other action returns false, which Cordova treats as
     * an unrecognised action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext cbc)
            throws JSONException {
        if (action.equals("GoodsCompare")) {
            // getJSONObject and getString throw JSONException when the argument or a key is
            // absent, and that exception propagates out of execute.
            JSONObject goods = args.getJSONObject(0);
            // pagetype is compared as a string. For any value other than "1" or "0", nothing is
            // opened and no result is sent, yet true is still returned.
            if (goods.getString("pagetype").equals("1")) {
                String pid = goods.getString("pid");
                String purl = goods.getString("goodsUrl");
                String pagetype = goods.getString("pagetype");
                showTaobao(pid,purl,pagetype,cbc);
            }else if(goods.getString("pagetype").equals("0")){
                String purl = goods.getString("goodsUrl");
                // cbc is not passed on, so this route never sends the caller a success or error.
                jumpJd(purl);
            }

            return true;
        }

        return false;
    }
    private void showTaobao(String pid, String purl, String pagetype, final CallbackContext cbc) {
        // A null or empty purl errors at once. Otherwise the result arrives later from the trade
        // callback.
        if (purl != null && purl.length() > 0) {
            AlibcShowParams alibcShowParams = new AlibcShowParams();
            alibcShowParams.setOpenType(OpenType.Native);
            alibcShowParams.setClientType("taobao");

            //设置返回Url
            alibcShowParams.setBackUrl("shopapp://");
            //设置应用检测失败是跳转下载
            alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);

            // Created with three empty strings; only the pid is then filled in from the goods
            // object.
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");

            //设置淘客信息
            alibcTaokeParams.setPid(pid);  //如mm_123_123_123

            // An empty map is passed, so no extra tracking keys are sent.
            HashMap<String,String> trackParam = new HashMap<String,String>();

            AlibcTrade.openByUrl(cordova.getActivity(),"", purl, null, new WebViewClient(), new WebChromeClient(),
                    alibcShowParams, alibcTaokeParams, trackParam, new  AlibcTradeCallback() {

                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            AlibcLogger.i("MainActivity","request success");
                            // tradeResult is only received here; the caller gets a fixed message.
                            cbc.success("成功了啊");
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            AlibcLogger.e("MainActivity","code=" + code + ", msg=" + msg);
                            // The numeric code is only logged; the caller receives just msg.
                            cbc.error(msg);
                        }
                    });
        }else{
            cbc.error("Expected one non-empty string argument.");
        }
    }
    /**
     * Always returns true. Outcomes are handled asynchronously in onStatus and are not reported to
     * any callback.
     */
    public boolean jumpJd(final String w_url) {

        Log.d("jumpJd", "url = " + w_url);
        OpenAppAction action = new OpenAppAction() {
        	
            @Override
            public void onStatus(final int statusCode, final String url) {
                // Dialog, toast and activity work is posted to mHandler, which belongs to the
                // main looper.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("jumpJd", "onStatus: status = " + statusCode);
                        // Status 1 shows the dialog. Every other status clears the task and
                        // dismisses the dialog first, and the checks below then add code-specific
                        // handling.
                        if (statusCode == 1) {
                            if (mAlertDialog == null) {
                                mAlertDialog = new AlertDialog.Builder(cordova.getActivity()).
                                        setMessage("正在跳转到京东App，请稍侯").
                                        setIcon(R.drawable.ic_launcher).create();
                                mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Does nothing if a later status has already set the task
                                        // to null.
                                        if (mKelperTask != null) {
                                            mKelperTask.setCancel(true);
                                        }
                                    }
                                });
                            }
                            if (mAlertDialog != null) {
                                mAlertDialog.show();
                            }
                        } else {
                            mKelperTask = null;
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                        }

                        // Codes 3 and 4 both open the URL reported by the SDK with an ACTION_VIEW
                        // intent on the Cordova context.
                        if (statusCode == 3) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    uri);
                            cordova.getContext().startActivity(intent);
                        } else if (statusCode == 4) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    uri);
                            cordova.getContext().startActivity(intent);
                        } else if (statusCode == 2) {
                          // The toast text includes the numeric code, which is always 2 here.
                          Toast.makeText(cordova.getActivity(), "呼起协议异常 ,code=" + statusCode, Toast.LENGTH_SHORT).show();
                        } else if (statusCode == 0) {

                        } else if (statusCode == -1100) {
                        	// For -1100 a toast is shown. Code 0 and unlisted codes get only the
                        	// dismissal done above.
                        	Toast.makeText(cordova.getActivity(), "网络不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    });
            }
        };

        // The returned task is stored so the dialog's cancel listener can cancel it.
        mKelperTask = KeplerApiManager.getWebViewService().openAppWebViewPage(cordova.getActivity(), w_url, mKeplerAttachParameter,
                action);
        return true;
    }
}
