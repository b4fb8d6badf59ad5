/*
 * Base for fragments that supply a layout id and may show a retry or no-network view. onCreateView
 * inflates the layout named by getLayoutResId2, onViewCreated looks up the optional multiStateView
 * and noNetView, and onResume and onPause register and unregister a connectivity receiver around
 * the resumed period. The host activity is kept in attachedActivity between onAttach and onDetach.
 */
package com.selnoza.tello.community.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnoza.common.ui.layouts.MultiStateView;
import com.selnoza.tello.R;
import com.selnoza.tello.community.activity.BaseFragmentActivity;

public abstract class BaseFragment extends Fragment {
    protected LayoutInflater layoutInflater;
    /**
     * Set in onAttach and cleared in onDetach, so it holds the host only while the fragment is
     * attached.
     */
    protected BaseFragmentActivity attachedActivity;
    private MultiStateView multiStateView;
    private Button retryButton = null;
    private View noNetView;
    private ConnectivityManager connectivityManager;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Sub class to provide the layout resource, which will be inflated and
     * returned by the {@link #onCreateView} callback. Returning {@code 0}
     * is not allowed.
     *
     * @return positive layout resource id
     */
    protected abstract int getLayoutResId2();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        int layoutResId = getLayoutResId2();
        if (layoutResId == 0) {
            throw new IllegalArgumentException("getLayoutResId() returned 0, which is not allowed.");
        } else {
            return inflater.inflate(layoutResId, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are optional: without a multiStateView, or without its error view, no retry
        // listener is set.
        multiStateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        if (multiStateView != null) {
            View viewRetry = multiStateView.getView(MultiStateView.ViewState.ERROR);
            if (viewRetry != null) {
                retryButton = (Button) viewRetry.findViewById(R.id.btn_retry);
                retryButton.setOnClickListener(new RetryClickListener());
            }
        }
        // Looked up only while still null, so the reference from the first created view is kept.
        if (noNetView == null) {
            noNetView = view.findViewById(R.id.noNetView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the receiver is registered only while the fragment is resumed;
        // every resume registers it again.
        registerNetworkReceiver(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkReceiver(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseFragmentActivity, or this cast throws.
        this.attachedActivity = (BaseFragmentActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedActivity = null;
    }

    /**
     * Uses connectivityManager, which registerNetworkReceiver sets before it registers this
     * receiver.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //这个监听网络连接的设置
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                }
            }
        }

    }

    /**
     * Hook for subclasses, run when the retry button of the error state is clicked; the default
     * does nothing.
     */
    protected void onRetry() {

    }

    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // onViewCreated attaches this listener only to btn_retry; an iv_close click would hide
            // noNetView.
            int viewId = v.getId();
            if (viewId == R.id.btn_retry) {
                onRetry();
            } else if (viewId == R.id.noNetView) {
            } else if (viewId == R.id.iv_close) {
                if (noNetView != null) {
                    noNetView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * The receiver and the ConnectivityManager are created once and reused; each call registers
     * the receiver for CONNECTIVITY_ACTION.
     */
    public void registerNetworkReceiver(Context context) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Does nothing if registerNetworkReceiver has never created the receiver.
     */
    public void unregisterNetworkReceiver(Context context) {
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
        }
    }


}
