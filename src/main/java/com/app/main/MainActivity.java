/*
 * Inflates a layout, runs the ad setup in App.init, then adds an AdMob banner into that layout.
 */
package com.app.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.R;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
setContentView(R.layout.notification_action);

        App.init(this);
        App.loadBannerAdmob(MainActivity.this);
    }




}
