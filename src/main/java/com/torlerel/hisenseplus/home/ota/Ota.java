/*
 * Cordova plugin that answers JavaScript calls for app update checks, the status-bar height,
 * network details, saving an appUrl into preferences and sending a message to the activity's
 * handler. execute stores the callback and action in fields and then routes by action name. An
 * update check runs getAppVersion, then MyGetAppVersionAPI.onSuccess, where new-API replies go
 * through processData and old-API replies are parsed inline. The server version code is then
 * compared with the installed one, and the result is either a bare success for hasNewVersion or
 * the popUpdate dialog. Confirming the dialog leads to download, either at once or after
 * onRequestPermissionResult, which reads the DOWN_URL field set during parsing. The finished file
 * goes to the package installer through a FileProvider URI or a file URI, depending on the Android
 * release.
 */
package com.torlerel.hisenseplus.home.ota;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.ionic.MyCordovaActivity;
import com.torlerel.hisenseplus.home.utils.NetworkUtil;
import com.torlerel.hisenseplus.home.utils.StatusBarUtil;
import com.torlerel.hisenseplus.home.utils.StringUtils;
import com.torlerel.hisenseplus.home.webapi.GetAppVersionAPI;

import hz.webapi.WebAPIListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Ota extends CordovaPlugin {
    /**
     * Shown in the update dialog when the server sends empty update text.
     */
    private static String DEFAULT_CONTENT = "有新版本了，下载吧？";

    /**
     * Filled by processData or the old-API parser; onRequestPermissionResult reads it after the
     * permission prompt, so a version check must have run before any download started that way.
     */
    private String DOWN_URL = "";
    /**
     * Created in onStarted; whether it is still showing decides in onLoading if the download goes
     * on.
     */
    private ProgressDialog progressDialog;
    /**
     * Handle of the running request, kept so onLoading can cancel it once the progress dialog is
     * gone.
     */
    private Callback.Cancelable downloadHandler;

    /**
     * Request code that ties the storage permission prompt to onRequestPermissionResult.
     */
    private int REQUEST_EXTERNAL_STORAGE = 1000;

    /**
     * Overwritten by every execute call, so later replies from asynchronous work go to the
     * callback of the latest call.
     */
    public CallbackContext currentCallbackContext;
    /**
     * Read after the server replies to choose between a bare success for hasNewVersion and showing
     * the update dialog.
     */
    private String currentAction = "";
    /**
     * Set only by processData; the old-API path leaves it unchanged, so the dialog then shows
     * whatever value it already holds.
     */
    private String targetVersionName = "";

    /**
     * The callback and action are stored before routing because the version check replies later
     * through these fields. Each handler returns true, and an unknown action also returns true
     * without ever calling the callback.
     */
    @Override
    public boolean execute(String action, String data, CallbackContext callbackContext) throws JSONException {
        currentCallbackContext = callbackContext;
        currentAction = action;

        Log.i("Ota", "Ota enter: " + action);
        if (action.equals("ota")) {
            return ota(data);
        } else if (action.equals("hasNewVersion")) {
            return hasNewVersion(data);
       } else if(action.equals("changeNetworkStatus")){
           return changeNetworkStatus(data);
       }else if(action.equals("getStbHeight")){
           return getStbHeight(data);
       }else if(action.equals("resetAppBg")){
           return resetAppBg(data);
       } else if(action.equals("getNetworkState")){
           return getNetworkState(data);
       }
        // 返回true一切正常继续进行处理。
        return true;
    }

    /**
     * 重置app背景的方法：
     *    切换到主ui线程 ，使用Handler发送一个空消息。
     * */
    public boolean resetAppBg(String status){
        Log.i("Ota", "Ota enter: resetAppBg");
        // gHandler is static on the activity and is checked because it may not be set; the message
        // is sent empty, and this action never replies to the callback.
        if(MyCordovaActivity.gHandler!=null){
            Log.i("yuanl", "resetAppBg: send message to ui thread.");
            Message msg = new Message();
            MyCordovaActivity.gHandler.sendMessage(msg);
        }
        return true;
    }

    /* 保存传入的appUrl */
    public boolean changeNetworkStatus(String status){
        Log.i("Ota", "Ota enter: changeNetworkStatus");
        try {
            // Expects a JSON object with an appUrl string; bad JSON or a missing key throws
            // JSONException, which is swallowed, so nothing is saved and the call still returns
            // true with no reply.
            JSONObject obj=new JSONObject(status);
            SharedPreferences preferences = cordova.getActivity().getSharedPreferences("appUrl", cordova.getActivity().MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("appUrl", obj.getString("appUrl"));
            // commit writes synchronously, so the value is stored by the time the method returns.
            editor.commit();
        } catch (JSONException e) {
        }

        return true;
    }
    /* 检测更新 */
    public boolean ota(String status) {
        // ota and hasNewVersion start the same check; currentAction decides later what a newer
        // version leads to.
        this.getAppVersion();
        return true;
    }
    /* 检测更新 */
    public boolean hasNewVersion(String status) {
        this.getAppVersion();
        return true;
    }
    /* 获取状态栏高度 */
    public boolean getStbHeight(String status) {

            // Replies with the height as a number taken from StatusBarUtil.
            int height=StatusBarUtil.getStatusBarHeight(cordova.getActivity());
            Log.i("yuanl", "getStbHeight: "+height);
            currentCallbackContext.success(height);
        return true;
    }
    /**
     *  获取网络状态信息 包括
     *   networkState  网络状态
     *   getOperatorName  运营商名称
     *   isNetConnected  是否联网
     *   isWifiConnected  是否是wifi连接
    * */
    public boolean getNetworkState(String status) {
        int  networkState = NetworkUtil.getNetworkState(cordova.getActivity());
        String operatorName=NetworkUtil.getOperatorName(cordova.getActivity());
        boolean netConnected=NetworkUtil.isNetConnected(cordova.getActivity());
        boolean wifiConnected=NetworkUtil.isWifiConnected(cordova.getActivity());
        Log.d("yuanl","networkState: "+networkState+", operatorName: "+operatorName+
              ", netConnected: "+netConnected+", wifiConnected: "+wifiConnected);
        // If a put throws, the exception is only printed and the object sent still holds the keys
        // added before it.
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("networkState", networkState);
            jsonObj.put("operatorName", operatorName);
            jsonObj.put("netConnected", netConnected);
            jsonObj.put("wifiConnected", wifiConnected);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("yuanl", "ota.getNetworkState: "+jsonObj);
        currentCallbackContext.success(jsonObj);
        return true;
    }

    // 屏蔽返回键
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Consumes only the first BACK event of a press; repeated BACK events and all other
            // keys are left to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 检测更新弹窗的方法
     *
     * @param updateInfo 最新版本更新内容
     */
    public void popUpdate(String updateInfo, final String DOWN_URL) {
        final AlertDialog dialog = new AlertDialog.Builder(
                cordova.getActivity()).create();
        View view = View.inflate(cordova.getActivity(),
                R.layout.custom_alert_dialog, null);
        dialog.setView(view);
        dialog.show();
        //设置窗口大小 不设置的话会以内容大小定义
        Window win = dialog.getWindow();
        // Width is fixed at 265 converted by StatusBarUtil.dip2px, while the height follows the
        // content.
        win.setLayout(
                StatusBarUtil.dip2px(cordova.getActivity(), 265),
                WindowManager.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setOnKeyListener(keylistener);
        // With cancelling turned off, BACK and touches outside do not close it, so the dialog is
        // left only through its two buttons.
        dialog.setCancelable(false);//是否可取消

        //设置版本号;
        TextView versionTv = view.findViewById(R.id.version);
        versionTv.setText(targetVersionName);

        //设置更新内容
        TextView messageTv = view.findViewById(R.id.message);
        // Empty text falls back to DEFAULT_CONTENT; the scrolling movement method lets long notes
        // scroll inside the fixed-width dialog.
        if (StringUtils.isEmpty(updateInfo)) {
            messageTv.setText(DEFAULT_CONTENT);
        } else {
            messageTv.setText(updateInfo);
        }
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        //立即升级
        Button confirm = view.findViewById(R.id.btn_confirm);
        confirm.setText("立即升级");
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //动态判断权限，其他一样
                List<String> permissions = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(cordova.getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //没有授权，编写申请权限代码
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(cordova.getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // When something is missing, the download waits for onRequestPermissionResult,
                // which uses the DOWN_URL field rather than this parameter; the dialog is
                // dismissed in both branches.
                if (permissions.size() > 0) {
                    //调用系统请求权限方法
                    String[] permissionsArr = new String[permissions.size()];
                    permissions.toArray(permissionsArr);
                    cordova.requestPermissions(Ota.this, REQUEST_EXTERNAL_STORAGE, permissionsArr);
                } else {
                    download(DOWN_URL);
                }

                dialog.dismiss();
            }
        });

        //下次再说
        Button cancel = view.findViewById(R.id.btn_cancel);
        cancel.setText("下次再说");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Any denied entry returns with no download and no message. Otherwise download starts, and
        // an empty grantResults array also reaches that call.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    return;
                }
            }
            download(DOWN_URL); //有权限，继续下载过程
        }
    }

    /** 从服务器获取版本信息并进行比对版本号 */
    public void getAppVersion() {
        GetAppVersionAPI app = new GetAppVersionAPI(cordova.getActivity());
        //新接口可用时使用新接口，否则使用老接口
        if (GetAppVersionAPI.isNewApi){
            app.doHttpGet(new MyGetAppVersionAPI());
        } else {
            app.doHttpPost(new MyGetAppVersionAPI());
        }
    }

    /**
     * Handles the new-API reply; every path ends in one callback reply except the one that shows
     * the update dialog, which sends none.
     */
    private void processData(String data){
        if (StringUtils.isEmpty(data)){
            currentCallbackContext.error("检测失败，请稍后重试！");
            return;
        }
        try{
            JSONObject json_obj = new JSONObject(data);
            // getString also returns a numeric JSON value as text, so resultCode 0 sent as a
            // number matches "0" too.
            String resultCode = json_obj.getString("resultCode");
            if (resultCode.equals("0")) {
                JSONObject dataObj = json_obj.getJSONObject("data");
                if (dataObj!=null){
                    String versionCode = dataObj.optString("versionCode");
                    targetVersionName = dataObj.optString("appVersion");
                    DOWN_URL = dataObj.optString("downUrl");
                    String updateContent = dataObj.optString("content");
                    // optInt gives 0 when versionStatus is absent, so a missing field counts as
                    // not disabled.
                    int versionStatus = dataObj.optInt("versionStatus");
                    //1表示禁用
                    if (versionStatus==1) {
                        Log.d("data","processData: 当前版本处于禁用状态。");
                        currentCallbackContext.error("没有新版本");
                        return;
                    }
                    try{
                        // Compares integer build numbers: a server code of 12 against an installed
                        // 11 means an update, while 11 against 11 means none. An empty or
                        // non-numeric code throws and is reported as a failed check.
                        int code = Integer.parseInt(versionCode);
                        //有新版本
                        if (code > getVersionCode()) {
                            if(currentAction.equals("hasNewVersion")){
                                currentCallbackContext.success();
                            }else {
                                popUpdate(updateContent, DOWN_URL); // 跳出更新提示框
                            }
                        }else{
                            currentCallbackContext.error("没有新版本");
                        }
                    } catch (Exception e) {
                        currentCallbackContext.error("检测失败，请稍后重试！");
                        e.printStackTrace();
                    }
                }
            } else {
                // msg must exist on this path; if it is missing, getString throws and the outer
                // catch sends the generic failure text. Only the exact not-found text maps to the
                // no-new-version reply.
                String msg = json_obj.getString("msg");
                Log.d("data","processData: 返回错误信息 -> "+msg);
                if (msg.equals("未找到对应信息")){
                    currentCallbackContext.error("没有新版本");
                }else{
                    currentCallbackContext.error("检测失败，请稍后重试！");
                }
            }
        } catch (JSONException e) {
            currentCallbackContext.error("检测失败，请稍后重试！");
            e.printStackTrace();
        }
    }

    /** 获取客户端版本号方法 */
    public int getVersionCode() throws Exception {
        // Throws if the package lookup fails; both callers catch Exception and report a failed
        // check.
        return cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(),0).versionCode;
    }

    /** 软件更新自动下载工具方法 */
    @SuppressLint("SdCardPath")
    protected void download(String DOWN_URL) {
        // Always saves to the same yezhu.apk path on external storage, so each download targets
        // one file that installApk and both install branches read back.
        RequestParams params = new RequestParams(DOWN_URL);
        params.setAutoResume(true);
        params.setSaveFilePath(Environment.getExternalStorageDirectory()+"/yezhu.apk");
        params.setCancelFast(true);

        // The returned Cancelable is kept so onLoading can stop the request.
        downloadHandler = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                //下载成功时调用
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // This intent is used only by the N and pre-N branches; on Android O and later,
                // installApk builds its own intent when installing is allowed. Otherwise
                // REQUEST_INSTALL_PACKAGES is requested with code 888 and nothing is installed
                // here.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //版本判断
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    //先判断是否有安装未知来源应用的权限
                    boolean haveInstallPermission = cordova.getActivity().getPackageManager().canRequestPackageInstalls();
                    if (haveInstallPermission) {
                        //有权限，开始安装应用程序
                        installApk();
                    } else {
                        //没有权限，申请权限，888为请求码
                        ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 888);
                    }
                } else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    //7.0系统的初始化
                    //通过provider读取安装目录里的文件
                    Uri uri = FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getPackageName()+".provider", new File(Environment.getExternalStorageDirectory(), "/yezhu.apk"));
                    // From Android N a file URI may not be handed to another app, so the file is
                    // exposed through the app's FileProvider under the package name plus
                    // .provider, and read access is granted on the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 授予读取Uri的权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    cordova.getActivity().startActivity(intent);
                }else{
                    //7.0以下系统的初始化
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //通过Uri指定文件路径
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/yezhu.apk")), "application/vnd.android.package-archive");
                    cordova.getActivity().startActivity(intent);

                }
            }

            @Override
            public void onError(Throwable ex,boolean isOnCallback) {
                //当请求错误时调用
                if (progressDialog != null && progressDialog.isShowing()) {
                    // The progress dialog is closed before the toast so the failure is visible;
                    // getMessage may be null and is then printed as null.
                    progressDialog.dismiss();
                }
                //下载失败，弹出提示
                Toast.makeText(cordova.getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                System.out.println("提示更新失败"+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //该方法表示你调用了Callback.Cancelable的cancel()方法
            }

            @Override
            public void onFinished() {
                //请求整个过程结束时调用，无论请求成功或失败
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                //只要请求开始，就会回调该方法

                System.out.println("开始下载");
                // Created when the request starts, before the total size is known; onLoading sets
                // the maximum later.
                progressDialog = new ProgressDialog(cordova.getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载中...");
                progressDialog.setProgress(0);
                progressDialog.show();
            }

            // Called repeatedly during the transfer. The progress dialog acts as the stop control:
            // once it is no longer showing, the request is cancelled, so dismissing it ends the
            // download. Byte counts are cast to int for the bar.
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //此方法在下载中反复调用，进度框关闭后取消下载
                if (progressDialog != null && progressDialog.isShowing()) {
                    //设置总大小
                    progressDialog.setMax((int) total);
                    //设置进度
                    progressDialog.setProgress((int) current);
                    // Sizes are shown in MiB with two decimals, so current 5242880 and total
                    // 10485760 bytes display as 5.00M/10.00M.
                    String num = String.format("%.2fM/%.2fM",
                            1.0f * current / 1024 / 1024,
                            1.0f * total / 1024 / 1024);
                    Log.d("OTA", "onLoading:  " + num);
                    progressDialog.setProgressNumberFormat(num);
                }else{
                    downloadHandler.cancel();
                }
            }

        });
    }

    /**
     * Receives replies from both API variants; new-API data goes to processData, and old-API data
     * is parsed in onSuccess.
     */
    class MyGetAppVersionAPI implements WebAPIListener {

        @Override
        public void onSuccess(String data) {
            Log.i("data", "-------onSuccess---------返回的数据是：" + data);

            if (GetAppVersionAPI.isNewApi){
                processData(data);
                return;
            }

            // The old API returns a JSON array whose first object holds APP_VERSION, DOWN_URL and
            // CONTENT; text containing html or body is taken as a page. An empty reply, a page, an
            // empty array or a parse error ends here with no callback reply.
            if (!StringUtils.isEmpty(data) && !data.contains("html") && !data.contains("body")) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        JSONObject json_obj = jsonArray.optJSONObject(0);
                        if (json_obj != null) {
                            String versionCode = json_obj.optString("APP_VERSION");
                            DOWN_URL = json_obj.optString("DOWN_URL");
                            String updateContent = json_obj.optString("CONTENT");
                            try {
                                // Same rule as processData: a server code larger than the
                                // installed versionCode, such as 20 against 19, means an update.
                                int code = Integer.parseInt(versionCode);
                                //有版本更新
                                if (code > getVersionCode()) {
                                    if(currentAction.equals("hasNewVersion")){
                                        currentCallbackContext.success();
                                    }else {
                                        popUpdate(updateContent, DOWN_URL);
                                    }
                                }else{
                                    currentCallbackContext.error("没有新版本");
                                }
                            } catch (Exception e) {
                                currentCallbackContext.error("检测失败，请稍后重试！");
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFail(int code, String data) {
            Log.i("data", "-------onFail---------返回的数据是：" + data);
            // The failure text is passed straight to the JavaScript error callback.
            currentCallbackContext.error(data);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onStart() {

        }
    }

    /**
     * 8.0状态下的安装应用程序方法
     */
    public void installApk() {
        // Used on Android O and later once installing packages is allowed; it builds the same
        // FileProvider URI for the fixed download file as the N branch.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //通过provider读取安装目录里的文件
        Uri uri = FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getPackageName()+".provider", new File(Environment.getExternalStorageDirectory(), "/yezhu.apk"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 授予读取Uri的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        cordova.getActivity().startActivity(intent);
    }
}
