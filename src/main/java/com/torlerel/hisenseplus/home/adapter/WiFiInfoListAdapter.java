/*
 * Lists WiFiInfo entries, one row each with a gateway or module label plus the DID, and the
 * Barcode below. The row at selectPosition gets a light blue background. Rows are reused through a
 * ViewHolder in the view's tag. setSelectPosition only stores the index, so the highlight moves
 * when getView runs again for the rows.
 */
package com.torlerel.hisenseplus.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hismart.easylink.localjni.WiFiInfo;
import com.torlerel.hisenseplus.home.R;

import java.util.ArrayList;

/**
 * 局域网搜索到的模块列表适配器，选中的一行高亮
 */
public class WiFiInfoListAdapter extends BaseAdapter{
    private ArrayList<WiFiInfo> modelList;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so at first no row is highlighted.
     */
    private int selectPosition = -1;

    public WiFiInfoListAdapter(Context context, ArrayList<WiFiInfo> modelList){
        this.modelList=modelList;
        inflater=LayoutInflater.from(context);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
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
        // The position is the id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wifi_info, null);
            viewHolder = new ViewHolder();
            viewHolder.textView1 = convertView.findViewById(R.id.textView1);
            viewHolder.textView2 = convertView.findViewById(R.id.textView2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WiFiInfo info = modelList.get(position);
        if(info!=null){
            // An HType of 0xFE labels the row as a gateway and any other value as a module: HType
            // 0xFE with DID "A1" shows "网关 A1".
            viewHolder.textView1.setText((info.HType == 0xFE ? "网关 " : "模块 ") + info.DID);
            // Appending to "" shows a null Barcode as "null".
            viewHolder.textView2.setText(""+info.Barcode);
        }
        // The background is set on every call, transparent included, because a reused row may
        // still carry the highlight of the row it showed before.
        convertView.setBackgroundColor(position == selectPosition ? Color.parseColor("#CCE3FE") : Color.TRANSPARENT);
        return convertView;
    }

    public class ViewHolder {
        private TextView textView1;
        private TextView textView2;
    }
}
