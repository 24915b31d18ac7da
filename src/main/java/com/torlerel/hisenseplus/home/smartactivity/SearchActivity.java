/*
 * Finds gateway modules on the local network and binds the one the user picks to a home. Message 3
 * on the main-thread handler starts the native search on a worker thread; MyDevCallBack gets each
 * device report and posts the current list as message 2, which replaces the list adapter. A tapped
 * row is stored in wiFiInfo, which the confirm button, the barcode dialog and the listeners read.
 * Confirm asks the server about existing binds, and the reply leads to finishing, a create-bind
 * request, or an update followed by a create-bind; a successful bind sets result 906 and closes
 * the screen.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.adapter.WiFiInfoListAdapter;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.demo.Utils;
import com.torlerel.hisenseplus.home.demo.UtilsAppInfo;
import com.torlerel.hisenseplus.home.smartwebapi.CreateDeviceBindAPI;
import com.torlerel.hisenseplus.home.smartwebapi.QueryDeviceBindInfoAPI;
import com.torlerel.hisenseplus.home.smartwebapi.UpdateWifiDeviceAPI;
import com.hismart.easylink.localjni.DevCallBack;
import com.hismart.easylink.localjni.HiConnect;
import com.hismart.easylink.localjni.WiFiInfo;
import com.hismart.easylink.localjni.WiFiManager;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    ImageView exit_iv, refrash_iv;
    TextView confirm_tv;
    ListView listview;

    WiFiInfoListAdapter adapter;

    /**
     * Set only by a row tap and null until then, which is what makes confirm show the
     * please-select toast. It keeps the last tapped entry even after message 2 swaps in a new
     * list.
     */
    WiFiInfo wiFiInfo; // 选中的网关信息
    int homeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsAppInfo.initAppInfo(this);
        setContentView(R.layout.activity_search);
         // A missing homeId extra falls back to 1; the value is sent with each create-bind
         // request.
         homeId = getIntent().getIntExtra("homeId", 1);
        exit_iv = findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        refrash_iv = findViewById(R.id.refrash_iv);
        refrash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh repeats the start step: message 3 registers the callback again and
                // restarts the search on a new thread.
                handler.sendEmptyMessage(3);
            }
        });
        confirm_tv = findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查询绑定信息后绑定

                if (wiFiInfo != null && wiFiInfo.HType == 0xFE) {

                    // Only a selected entry whose HType equals 0xFE passes. The query and the bind
                    // that follows use the selected DID.
                    QueryDeviceBindInfoAPI bindInfoAPI = new QueryDeviceBindInfoAPI(SearchActivity.this);
                    bindInfoAPI.setWifiId(wiFiInfo.DID);
                    // The reply goes to QueryDeviceBindInfoListener, which decides between
                    // finishing, a create-bind and an update followed by a bind.
                    bindInfoAPI.doHttpGet(new QueryDeviceBindInfoListener());
                } else {
                    Toast.makeText(SearchActivity.this, "请选择网关", Toast.LENGTH_SHORT).show();
                }

            }
        });
        listview = findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter only records the index, so notifyDataSetChanged is needed to redraw
                // the rows and move the highlight; the row's WiFiInfo then becomes the target of
                // confirm.
                adapter.setSelectPosition(i);
                adapter.notifyDataSetChanged();
                wiFiInfo = (WiFiInfo) adapterView.getItemAtPosition(i);
            }
        });
        startProtocol();
    }

    /**
     * Loads the native libraries before posting message 3, so they are in place before the worker
     * thread started by that message calls into WiFiManager.
     */
    private void startProtocol() {
        HiConnect.loadLibs();
        handler.sendEmptyMessage(3);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every case may touch views; case 3 hands the native start to a new thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.e("WWW", "QueryDeviceBindInfoAPI>>>");
                    String wifiId = msg.getData().getString("wifiId");
                    QueryDeviceBindInfoAPI bindInfoAPI = new QueryDeviceBindInfoAPI(SearchActivity.this);
                    bindInfoAPI.setWifiId(wifiId);
                    bindInfoAPI.doHttpGet(new QueryDeviceBindInfoListener());

                    break;
                case 2:
                    // The cast relies on devCb having put an ArrayList into the bundle. Each
                    // report builds a fresh adapter over the whole list; wiFiInfo is not cleared
                    // by this.
                    ArrayList<WiFiInfo> list = (ArrayList<WiFiInfo>) msg.getData().getSerializable("list");
                    adapter = new WiFiInfoListAdapter(SearchActivity.this, list);
                    listview.setAdapter(adapter);
                    break;
                case 3:
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("WWW", "startProtocol:  ");

                            // The callback is registered before start so that reports produced by
                            // the search reach MyDevCallBack; start gets the phone's local IP, and
                            // its return value is only logged.
                            WiFiManager.regDevCb(new MyDevCallBack());
                            String ip = Utils.getLocalIP(SearchActivity.this);
                            Log.e("WWW", "startProtocol: ip= " + ip);
                            int ret = WiFiManager.start(ip);
                            Log.e("WWW", "WiFiManager.start: ret= " + ret);

                        }
                    };
                    new Thread(runnable).start();

                    break;
            }
        }
    };

    /**
     * Touches no views itself: on each report it copies the whole current device list, not just
     * the reported device, into message 2 so the handler redraws on the main thread.
     */
    class MyDevCallBack implements DevCallBack {
        @Override
        public void devCb(String wifiId, boolean online) {
            // Every device report overwrites the app-wide wifiId; the update and create requests
            // take the row picked in the list.
            MyApplication.wifiId = wifiId;
            ArrayList<WiFiInfo> wiFiInfoList = WiFiManager.getList();
            Log.e("WWW", "###########" + wiFiInfoList.size() + "###########" + wiFiInfoList.toString());
            Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", wiFiInfoList);
            bundle.putString("wifiId", wifiId);
            message.setData(bundle);
            handler.sendMessage(message);
            Log.e("WWW", "devCb: online = " + online + " wifiId =" + wifiId + WiFiManager.getList());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the setup from startProtocol: the callback registration is replaced with null and
        // the native side is finished when the screen is destroyed.
        WiFiManager.regDevCb(null);
        HiConnect.finish();
    }

    /**
     * Asks for the gateway barcode, prefilled from the selected entry, and then sends the request
     * chosen by flag: 0 creates the bind with the typed text, 1 sends the update and leaves the
     * create step to UpdateWifiDeviceListener. Any other flag only closes the dialog.
     */
    private void showQueryDialog(final int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.dialog_zxing, null);
        TextView textView = view.findViewById(R.id.textView);
        final EditText editText = view.findViewById(R.id.editText);
        // Concatenating with an empty string turns the Barcode value into text for the field; the
        // user may edit it before pressing OK.
        editText.setText(wiFiInfo.Barcode + "");


        // Not cancelable, so the dialog closes only through OK, which sends a request, or Cancel,
        // which finishes the whole screen.
        builder.setCancelable(false).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                if (flag == 1) {
                    // 更新绑定关系

                    UpdateWifiDeviceAPI updateWifiDeviceAPI = new UpdateWifiDeviceAPI(SearchActivity.this);
                    updateWifiDeviceAPI.setWifiId(wiFiInfo.DID);
                    // Saved app-wide because the create-bind step runs later in
                    // UpdateWifiDeviceListener, after this dialog and its EditText are gone.
                    MyApplication.Barcode = editText.getText().toString();
                    updateWifiDeviceAPI.setWgDeviceId(editText.getText().toString());
                    updateWifiDeviceAPI.doHttpPost(new UpdateWifiDeviceListener());
                } else if (flag == 0) {
                    CreateDeviceBindAPI createDeviceBindAPI = new CreateDeviceBindAPI(SearchActivity.this);
                    createDeviceBindAPI.setWifiId(wiFiInfo.DID);
                    createDeviceBindAPI.setWgDeviceId(editText.getText().toString());
                    createDeviceBindAPI.setHomeId(homeId);
                    // Nickname and area name are fixed texts; homeId comes from the starting
                    // intent.
                    createDeviceBindAPI.setDeviceNickName("智能网关");

                    createDeviceBindAPI.setAreaName("信我家");
                    createDeviceBindAPI.doHttpPost(new CreateDeviceBindListener());
                }

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SearchActivity.this.finish();


            }
        }).create();
        builder.show();
    }

    /**
     * Reads response.bindHomeId and response.bindFlag: a bindHomeId above 0 shows a toast and ends
     * the screen, 0 goes on to check bindFlag, and a negative value or a bindFlag other than 0 or
     * 1 does nothing. A missing field throws JSONException, which is only printed.
     */
    private class QueryDeviceBindInfoListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "QueryDeviceBindInfoListener____onSuccess>>>" + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject response = jsonObject.getJSONObject("response");
                int bindHomeId = response.getInt("bindHomeId");
                int bindFlag = response.getInt("bindFlag");
                if (bindHomeId > 0) {
                    //已与其他家庭绑定
                    Toast.makeText(SearchActivity.this, "设备已经与其他家庭绑定", Toast.LENGTH_SHORT).show();
                    SearchActivity.this.finish();

                } else if (bindHomeId == 0) {
                    //0------未绑定
                    if (bindFlag == 0) {
                        // bindFlag 0 opens the dialog with flag 0 (CreateDeviceBindAPI), bindFlag 1
                        // with flag 1 (UpdateWifiDeviceAPI, then CreateDeviceBindAPI).
                        Toast.makeText(SearchActivity.this, "模块未绑定，输入条码后绑定", Toast.LENGTH_SHORT).show();

                        //输入条码后绑定
                        if (!SearchActivity.this.isFinishing()) {
                            // Skipped when the screen is already closing, so no dialog is attached
                            // to a finishing activity.
                            showQueryDialog(0);
                        }
                    } else if (bindFlag == 1) {
                        Toast.makeText(SearchActivity.this, "更新绑定关系后绑定", Toast.LENGTH_SHORT).show();

                        if (!SearchActivity.this.isFinishing()) {
                            showQueryDialog(1);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "onFail>>>" + s);
            // Shows the failure code and message joined by dashes; the screen stays open so
            // confirm can be pressed again.
            Toast.makeText(SearchActivity.this, i + "---------" + s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chains into the create-bind request when resultCode is 0, otherwise shows the server's
     * errorDesc. On that error and on onFail the screen stays open with the dialog already
     * dismissed.
     */
    private class UpdateWifiDeviceListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "UpdateWifiDeviceListener===onSuccess>>>" + s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject response = jsonObject.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    //成功
                    //添加绑定
                    CreateDeviceBindAPI createDeviceBindAPI = new CreateDeviceBindAPI(SearchActivity.this);
                    createDeviceBindAPI.setWifiId(wiFiInfo.DID);
                    // This chained bind takes MyApplication.Barcode, the text typed into the
                    // dialog.
                    createDeviceBindAPI.setWgDeviceId(MyApplication.Barcode);
                    createDeviceBindAPI.setHomeId(homeId);
                    createDeviceBindAPI.setDeviceNickName("智能网关");
                    createDeviceBindAPI.setAreaName("信我家");
                    createDeviceBindAPI.doHttpPost(new CreateDeviceBindListener());

                } else {
                    String errorDesc = response.getString("errorDesc");
                    Toast.makeText(SearchActivity.this, errorDesc + "", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "UpdateWifiDeviceListener===onFail>>>" + s);
        }
    }

    //绑定设备
    private class CreateDeviceBindListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        /**
         * Shared by both bind paths: resultCode 0 sets result 906 with an intent naming
         * DeviceListActivity and finishes; any other code shows a failure toast and keeps the
         * screen open.
         */
        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "CreateDeviceBindListener===onSuccess>>>" + s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject response = jsonObject.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    Toast.makeText(SearchActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    //成功回到设备列表
                    Intent intent = new Intent(SearchActivity.this, DeviceListActivity.class);
                    setResult(906, intent);
                    finish();

                } else {
                    Toast.makeText(SearchActivity.this, "添加失败", Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "CreateDeviceBindListener===onFail>>>" + s);
            Toast.makeText(SearchActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
        }
    }
}
