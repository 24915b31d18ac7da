/*
 * Supplies the rows of a device list: each row shows the device nickname, a status label whose
 * text and color depend on whether the status is 1, and an icon picked from the type and subtype
 * codes and loaded with Glide. Rows reuse their views through a ViewHolder kept in the view's tag.
 * The icon is resized on every bind to a square a quarter of the screen width wide.
 */
package com.torlerel.hisenseplus.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;

import java.util.List;

/**
 * 设备列表适配器
 */
public class DeviceListAdapter extends BaseAdapter{
    /**
     * Used both by Glide and to reach the window service for the screen width.
     */
    private Context context;
    private List<DeviceModel> modelList;
    private LayoutInflater inflater;

    public DeviceListAdapter(Context context, List<DeviceModel> modelList){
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
        // The id is just the position, so it does not stay with a device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated only when no recycled view is offered; otherwise the child views come
        // from the holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_device, null);
            viewHolder = new ViewHolder();
            viewHolder.textView2 = convertView.findViewById(R.id.textView2);
            viewHolder.textView3 = convertView.findViewById(R.id.textView3);
            viewHolder.imageView = convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all text and icon binding; only the icon sizing after this block
        // still runs for it.
        if(modelList.get(position)!=null){
            // Concatenating with an empty string turns a null nickname into the text "null"
            // instead of throwing.
            viewHolder.textView2.setText(""+modelList.get(position).getDeviceNickName());
            // Status 1 gets one label in blue #3091FC; any other status value, not just one, gets
            // the second label in #F8BB8F.
            if (modelList.get(position).getStatus()==1){
                viewHolder.textView3.setText("\u5728\u7ebf");
                viewHolder.textView3.setTextColor(Color.parseColor("#3091FC"));
            } else{
                viewHolder.textView3.setText("\u79bb\u7ebf");
                viewHolder.textView3.setTextColor(Color.parseColor("#F8BB8F"));
            }
            // Type code "010" loads its subtype's icon. Other types get the default icon.
            if(modelList.get(position).getDeviceTypeCode().equals("010")){
                // Only the subtypes listed in this chain have their own icons; the string
                // comparisons run in order until one matches.
                if(modelList.get(position).getDeviceSubTypeCode().equals("006")){
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_006)
                            .into(viewHolder.imageView);
                }else if(modelList.get(position).getDeviceSubTypeCode().equals("007")){
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_007)
                            .into(viewHolder.imageView);

                }else if(modelList.get(position).getDeviceSubTypeCode().equals("008")){
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_008)
                            .into(viewHolder.imageView);

                }else if(modelList.get(position).getDeviceSubTypeCode().equals("009")){
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_009)
                            .into(viewHolder.imageView);

                }else if(modelList.get(position).getDeviceSubTypeCode().equals("010")){
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_010)
                            .into(viewHolder.imageView);

                }else if(modelList.get(position).getDeviceSubTypeCode().equals("029")){
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_029)
                            .into(viewHolder.imageView);

                } else if(modelList.get(position).getDeviceSubTypeCode().equals("039")){
                    // Subtype "039" reuses the icon of subtype "008".
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_008)
                            .into(viewHolder.imageView);
                }else if(modelList.get(position).getDeviceSubTypeCode().equals("035")){
                    // Subtype "035" reuses the icon of subtype "009".
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_009)
                            .into(viewHolder.imageView);
                }else if(modelList.get(position).getDeviceSubTypeCode().equals("055")){
                    Glide.with(context)
                            .load(R.mipmap.devicon_010_055)
                            .into(viewHolder.imageView);
                }else{
                    // A type "010" device whose subtype is not listed above also falls back to the
                    // default icon.
                    Glide.with(context)
                            .load(R.mipmap.defultdevice)
                            .into(viewHolder.imageView);
                }
            }else{
                Glide.with(context)
                        .load(R.mipmap.defultdevice)
                        .into(viewHolder.imageView);
            }
        }
        // The width is read on every bind; for a 1080 px wide display, iconSize is 1080 / 4 = 270,
        // so the icon becomes 270 x 270.
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int iconSize = screenWidth / 4;
        // The view's existing layout params are edited in place and set back so the new size is
        // applied.
        ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();
        lp.width = iconSize;
        lp.height = iconSize;
        viewHolder.imageView.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {

        private ImageView imageView;
        private TextView textView2;
        private TextView textView3;
    }
}
