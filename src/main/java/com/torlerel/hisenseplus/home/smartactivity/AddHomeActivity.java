/*
 * A screen for creating a new home from a name and an address. Tapping the add view checks the
 * name and posts both values through SaveHomeInfoAPI. SaveHomeInfoListener then reads the server's
 * result code. On success it shows a toast and closes the screen, first opening DeviceListActivity
 * when the screen was launched with flag 101.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartwebapi.SaveHomeInfoAPI;

import hz.webapi.WebAPIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHomeActivity extends AppCompatActivity {

    ImageView exit_iv;
    TextView addHomeTv;
    private String homeName;
    private String homeAddress;
    private int homeId;
    EditText name_tv;
    EditText address_tv;
    /**
     * Launch mode read from the intent; it is only consulted after a successful save to decide
     * whether to open the device list.
     */
    int flag;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home);
        // Defaults to 0 when the caller passes no "flag" extra, which means the screen just closes
        // after saving.
        flag=getIntent().getIntExtra("flag",0);
        init();
    }

    public void init(){
            name_tv=findViewById(R.id.name_tv);
            address_tv=findViewById(R.id.address_tv);
            addHomeTv=findViewById(R.id.addHomeTv);


            exit_iv=findViewById(R.id.exit_iv);
            exit_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        finish();
                }
            });

            addHomeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the empty case and the out-of-range case show the same toast; a request
                    // is sent only for lengths 2 to 10. For example, "A" (length 1) is rejected
                    // and "My Home" (length 7) is saved. Length counts UTF-16 chars, so each
                    // Chinese character counts as one.
                    String name= name_tv.getText().toString();
                    // The address is not validated and may be sent empty.
                    String address= address_tv.getText().toString();
                    if(TextUtils.isEmpty(name)){
                        Toast.makeText(AddHomeActivity.this,"家的名称必须为2至10个汉字、字母或者数字组成！",Toast.LENGTH_SHORT).show();
                    }else{
                        if(name.length()>=2 && name.length()<=10){
                            saveHomeInfo(name,address);
                        }else{
                            Toast.makeText(AddHomeActivity.this,"家的名称必须为2至10个汉字、字母或者数字组成！",Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

    }

    /**
     * Fires the request and returns at once; the outcome arrives asynchronously in
     * SaveHomeInfoListener.
     */
    public void saveHomeInfo(String homeName,String homeAddress){
        SaveHomeInfoAPI saveHomeInfoAPI=new SaveHomeInfoAPI(this);
        saveHomeInfoAPI.setHomeName(homeName);
        saveHomeInfoAPI.setHomeAddress(homeAddress);
        saveHomeInfoAPI.doHttpPost(new SaveHomeInfoListener());
    }

    private class SaveHomeInfoListener implements WebAPIListener{

        @Override
        public void onSuccess(String response) {
            Log.e("WWW","SaveHomeInfoListener---onSuccess>>>"+response);
            try {
                // Expects {"response":{"resultCode":...}}. A missing key or non-JSON text throws
                // JSONException, which is only printed, so the user sees no toast.
                JSONObject jsonObject=new JSONObject(response);
                JSONObject resObj=jsonObject.getJSONObject("response");
                int resultCode=resObj.getInt("resultCode");
                if(resultCode==0){
                    Toast.makeText(AddHomeActivity.this,"新增家庭成功",Toast.LENGTH_SHORT).show();
                    //flag 为 101 时，添加成功后跳转到设备列表页面
                    if(flag==101){
                        Intent intent=new Intent(AddHomeActivity.this,DeviceListActivity.class);
                        startActivity(intent);
                    }
                    // The screen is finished after startActivity, so pressing back from the device
                    // list does not return here.
                    finish();
                }else{
                    // Any nonzero resultCode counts as failure and keeps the screen open for
                    // another try.
                    Toast.makeText(AddHomeActivity.this,"新增失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Request failures and the start/finish callbacks are ignored.
         */
        @Override
        public void onFail(int errorCode, String message) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }
}
