/*
 * Shows a static screen whose only behaviour is a back button that plays the push animation and
 * then performs back navigation.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvitra.contactbackup.vcfimport.dp.R;

public class CustomWidgetActivity extends AppCompatActivity {

    private static final String TAG = "CustomWidgetActivity";
    ImageView back;
    Animation pushAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_widget);

        // Loaded once here and reused on every tap of the back button.
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        init();
    }

    public void init(){
        back = findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.startAnimation(pushAnimation);
                onBackPressed();
            }
        });
    }
}
