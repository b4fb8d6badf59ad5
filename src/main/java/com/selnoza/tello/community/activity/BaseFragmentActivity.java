package com.selnoza.tello.community.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Host of BaseFragment screens.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
