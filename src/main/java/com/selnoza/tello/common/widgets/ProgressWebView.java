/*
 * A WebView that overlays a thin horizontal progress bar at the top of the visible area and hides
 * it when loading reaches 100. The constructor adds the bar as a child, then configures settings
 * and installs an internal chrome client. That client drives the bar and forwards only title
 * callbacks to the client a caller passes to setWebChromeClient, which stores that client instead
 * of installing it. onScrollChanged moves the bar's absolute position with the scroll so it stays
 * at the visible top edge.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.selnoza.tello.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 10 px tall, placed at (0,0). onScrollChanged casts back to these
        // absolute-layout params to move the bar.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.webview_progress_bar);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        configureSettings();
    }

    private void configureSettings() {
        // Enable Javascript
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        this.setHorizontalScrollBarEnabled(false);//Horizontal scrollbar

        // Calls super directly because this class's override only records the caller's client.
        // Going through it would leave the progress client uninstalled.
        super.setWebChromeClient(new ProgressChromeClient());

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Images load automatically only from KitKat (API 19) upward; below that automatic image
        // loading is turned off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            this.getSettings().setLoadsImagesAutomatically(true);
        }else{
            this.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    private WebChromeClient chromeClient;

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The caller's client never becomes the real chrome client. Only its onReceivedTitle runs,
        // invoked from ProgressChromeClient.
        this.chromeClient = client;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l and t are the new scroll offsets, and copying them into x and y keeps the bar on the
        // visible top edge. For example, after scrolling down 500 px the bar sits at y 500.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Updates the progress bar and forwards title changes to the client set by the caller.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hidden at 100. Any lower value makes it visible again, so the next page load shows
            // it again.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (chromeClient != null) {
                chromeClient.onReceivedTitle(view, title);
            }
        }
    }
}
