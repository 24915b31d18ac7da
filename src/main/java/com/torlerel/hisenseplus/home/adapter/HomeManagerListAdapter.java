package com.torlerel.hisenseplus.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeQrCodeSessionKeyAPI;
import com.google.zxing.client.android.encode.EncodeActivity;

import hz.webapi.WebAPIListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭管理列表适配器
 */
public class HomeManagerListAdapter extends BaseAdapter{
    private Context context;
    private List<HomeModel> modelList;
    private LayoutInflater inflater;
    /**
     * Shared by all rows. It is set on a QR tap and copied into that tap's listener, so each reply
     * pairs with its own tap.
     */
    private int homeId;

    public HomeManagerListAdapter(Context context, List<HomeModel> modelList){
        this.context=context;
        this.modelList=modelList;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_manager_list, null);
            viewHolder = new ViewHolder();
            viewHolder.textView1 = convertView.findViewById(R.id.textView1);
            viewHolder.qrcode_iv = convertView.findViewById(R.id.qrcode_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry keeps the recycled row's text and icon visibility.
        if(modelList.get(position)!=null){
            viewHolder.textView1.setText(""+modelList.get(position).getHomeName());
            if (modelList.get(position).getRoleFlag()==1){
                viewHolder.qrcode_iv.setVisibility(View.VISIBLE);
            } else if(modelList.get(position).getRoleFlag()==2){
                // INVISIBLE keeps the icon's space in the row, so the layout does not shift
                // between roles.
                viewHolder.qrcode_iv.setVisibility(View.INVISIBLE);
            }
        }
        // The listener is replaced on every bind, so a recycled view always acts for the position
        // it was last bound to.
        viewHolder.qrcode_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read when the tap happens, not when the row was bound, so the index
                // refers to the list's contents at that moment.
                homeId=modelList.get(position).getHomeId();
                // Each tap builds a new request object and a new listener; onStart and onFinish do
                // nothing.
                GetHomeQrCodeSessionKeyAPI getHomeQrCodeSessionKeyAPI=new GetHomeQrCodeSessionKeyAPI(context);
                getHomeQrCodeSessionKeyAPI.setHomeId(homeId);
                getHomeQrCodeSessionKeyAPI.doHttpGet(new GetHomeQrCodeSessionKeyListener());
            }
        });
        return convertView;
    }


    public class ViewHolder {
        private TextView textView1;
        private ImageView qrcode_iv;
    }

    /**
     * 获取家庭二维码码sessionKey
     */
    private class GetHomeQrCodeSessionKeyListener implements WebAPIListener {
        /**
         * This initializer runs when the listener is built in the doHttpGet call, right after the
         * outer homeId is set, so the value is fixed for this request even if another tap changes
         * the outer field.
         */
        private final int homeId = HomeManagerListAdapter.this.homeId;

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String data) {

            try {
                // The reply must contain a "response" object with an int "resultCode". A missing
                // key throws JSONException, which is only printed, so the user sees no message.
                JSONObject rootJson = new JSONObject(data);
                JSONObject responseJson = rootJson.getJSONObject("response");
                int resultCode = responseJson.getInt("resultCode");
                if(resultCode == 0){
                    String sessionKey = responseJson.getString("sessionKey");
                    Log.e("WWW","sessionKey---onSuccess>>>"+sessionKey);
                    Intent intent = new Intent(context,
                            EncodeActivity.class);//生成二维码
                    intent.setAction("com.google.zxing.client.android.ENCODE");
                    intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
                    String homeSession="home://"+sessionKey+"&"+homeId;
                    intent.putExtra("ENCODE_DATA", homeSession);
                    intent.putExtra("ENCODE_SHOW_CONTENTS", false);
                    // The intent names the class and is also limited to this app's package, so the
                    // QR screen bundled in this app handles it.
                    intent.setPackage(context.getPackageName());
                    context.startActivity(intent);
                }else {
                    // optString yields an empty string when errorDesc is absent, so the toast can
                    // be blank.
                    String errorDesc = responseJson.optString("errorDesc");
                    Toast.makeText(context, ""+errorDesc, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int statusCode, String msg) {
            // The status code is not shown; only the message, prefixed with "onFail:", appears.
            Toast.makeText(context, "onFail:" + msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFinish() {

        }

    }
}
