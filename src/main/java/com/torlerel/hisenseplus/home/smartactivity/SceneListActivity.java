/*
 * A screen that only inflates the scene list layout in onCreate, with no fields, listeners or
 * other logic.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.torlerel.hisenseplus.home.R;

public class  SceneListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_list);

    }

}
