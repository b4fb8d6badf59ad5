package com.selnoza.tello.community.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selnoza.tello.R;

/**
 * Tells the user to join the aircraft's Wi-Fi; TelloCameraActivity opens it while not connected.
 */
public class ConnectGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_guide);
    }
}
