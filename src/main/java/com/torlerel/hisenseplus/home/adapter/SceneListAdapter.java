/*
 * Shows SceneModel rows with the scene name and a check mark on each row whose scene id equals
 * conSceneId. Rows are reused through a ViewHolder stored in the view's tag. conSceneId is fixed
 * at construction, and no method changes it. Moving the mark therefore takes a new adapter.
 */
package com.torlerel.hisenseplus.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.SceneModel;

import java.util.List;

/**
 * 场景列表适配器，勾选按键当前的场景
 */
public class SceneListAdapter extends BaseAdapter{
    private List<SceneModel> modelList;
    private LayoutInflater inflater;
    /** the scene the key runs now; 0 marks the "无场景" row */
    private int conSceneId;

    public SceneListAdapter(Context context, List<SceneModel> modelList, int conSceneId){
        this.modelList=modelList;
        this.conSceneId=conSceneId;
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
        // The position is the id, so ids do not follow a scene when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout parameters on the row layout's root.
            convertView = inflater.inflate(R.layout.item_scene_list, null);
            viewHolder = new ViewHolder();
            viewHolder.textView1 = convertView.findViewById(R.id.textView1);
            viewHolder.check_iv = convertView.findViewById(R.id.check_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves a reused row with the text and mark it had before.
        if(modelList.get(position)!=null){
            // Appending to "" shows a null name as "null".
            viewHolder.textView1.setText(""+modelList.get(position).getSceneName());
            // INVISIBLE keeps the mark's space, so names line up whether checked or not. With
            // conSceneId 5, every row whose id is 5 shows the mark, and the others hide it.
            viewHolder.check_iv.setVisibility(modelList.get(position).getSceneId()==conSceneId ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView textView1;
        private ImageView check_iv;
    }
}
