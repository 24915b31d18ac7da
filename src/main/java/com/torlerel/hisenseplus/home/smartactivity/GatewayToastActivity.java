/*
 * Introductory screen before adding a gateway: its next button hands the home id on to
 * SearchActivity and closes itself, passing the eventual result through to whoever opened this
 * screen.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerel.hisenseplus.home.R;

public class GatewayToastActivity extends AppCompatActivity {
    int homeId;
    ImageView exit_iv;
    TextView nextTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_toast);
        // Defaults to 1 when no "homeId" extra is set, unlike GatewayActivity's default of 0.
        homeId=getIntent().getIntExtra("homeId",1);

        init();


    }

    public void init(){
        exit_iv=findViewById(R.id.exit_iv);
        nextTv=findViewById(R.id.nextTv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(GatewayToastActivity.this,SearchActivity.class);
                i.putExtra("homeId",homeId);
                // The search's result goes on to this screen's caller (request 906).
                i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i);
                // Finishing here removes this screen from the back stack, so SearchActivity's
                // result can go straight to the original caller.
                finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
