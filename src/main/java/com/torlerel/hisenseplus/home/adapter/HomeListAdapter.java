/*
 * Shows one row per HomeModel with the home's name. Rows are reused through a ViewHolder kept in
 * the view's tag. The list is held by reference, not copied, so changes the caller makes to it
 * show in the rows built after them.
 */
package com.torlerel.hisenseplus.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;

import java.util.List;

/**
 * 家庭列表适配器（切换家庭的弹出框）
 */
public class HomeListAdapter extends BaseAdapter{
    private List<HomeModel> modelList;
    private LayoutInflater inflater;

    public HomeListAdapter(Context context, List<HomeModel> modelList){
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
        // The position is the id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout parameters on the row layout's root.
            convertView = inflater.inflate(R.layout.item_home_list, null);
            viewHolder = new ViewHolder();
            viewHolder.textView1 = convertView.findViewById(R.id.textView1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves a reused row with the name it showed before.
        if(modelList.get(position)!=null){
            // Appending to "" shows a null name as the text "null".
            viewHolder.textView1.setText(""+modelList.get(position).getHomeName());
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView textView1;
    }
}
