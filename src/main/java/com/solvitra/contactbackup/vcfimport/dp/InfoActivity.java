/*
 * Fills the name and version texts once in onCreate and wires the back button; it keeps no other
 * state.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class InfoActivity extends AppCompatActivity {
    ImageView back_btn;
    TextView txt_app_name, txt_version;
    Animation pushAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        back_btn = findViewById(R.id.back_btn);
        txt_app_name = findViewById(R.id.txt_app_name);
        txt_version = findViewById(R.id.txt_version);

        txt_app_name.setText(R.string.app_name);
        // The version name comes from PackageManager and is passed as the argument of the
        // info_version format string; if the lookup fails, the version text keeps whatever the
        // layout sets.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_version.setText(getString(R.string.info_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push animation starts just before onBackPressed closes the screen.
                back_btn.startAnimation(pushAnimation);
                onBackPressed();
            }
        });
    }
}
