/*
 * Draggable overlay icon that shows whether a gamepad is connected. The constructor builds a 30 dp
 * ImageView and publishes its pixel size in the static iconWidth and iconHeight, which
 * FloatWindowManager reads for the window size. It then starts connection detection that ends in
 * updateIcon. Touches move the window by rewriting the LayoutParams given through setParams, which
 * must be supplied before the view is dragged. A short tap swaps to the big window, and releasing
 * a drag snaps the icon to an edge.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.DeviceDetector;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FloatWindowSmallView extends LinearLayout {
    /**
     * Overwritten by every construction and zero until the first view is built.
     */
    public static int iconWidth;
    public static int iconHeight;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private ImageView iconView;

    /**
     * rawX and rawY hold the finger's latest screen position, downRawX and downRawY where it went
     * down, and touchOffsetX and touchOffsetY its position inside the view.
     */
    private float rawX;

    private float rawY;

    private float downRawX;

    private float downRawY;

    private float touchOffsetX;

    private float touchOffsetY;

    private AssetManager assets;

    /**
     * Rounds to the nearest pixel: at density 2.625, 30 dp is 78.75 + 0.5 = 79.25, truncated to 79
     * px.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public FloatWindowSmallView(final Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        assets = context.getAssets();
        iconView = new ImageView(context);
        iconView.setLayoutParams(new LayoutParams(dpToPx(context, 30), dpToPx(context, 30)));
        iconWidth = iconView.getLayoutParams().width;
        iconHeight = iconView.getLayoutParams().height;
        addView(iconView);
        HidConncetUtil hidUtil = new HidConncetUtil(context.getApplicationContext());
        // Each connected HID device whose name passes isGamesirName marks HID as connected and
        // stores its name, so with several matches the last name stays; detection and an icon
        // refresh follow either way.
        hidUtil.getConnectedDevices(new HidConncetUtil.DeviceListCallback() {

            @Override
            public void onConnectedDevices(ArrayList<BluetoothDevice> devlist) {
                for (BluetoothDevice blu_dev : devlist) {
                    if (SdkEnvironment.isGamesirName(blu_dev.getName())) {
                        FloatWindowManager.hidConnected = true;
                        FloatWindowManager.deviceName = blu_dev.getName();
                        updateIcon();
                    }
                }
                DeviceDetector.detectGamepad(context);
                updateIcon();
            }
        });
        // When Bluetooth is reported off, detection and the icon refresh also run here right away.
        if (!BluetoothInstance.getInstance().isOn()) {
            DeviceDetector.detectGamepad(context);
            updateIcon();
        }

    }

    /**
     * Opens both icon assets, decodes only the one matching isAnyDeviceConnected and closes both
     * afterwards; if an asset fails to open or decode, the current image is left as it was.
     */
    public void updateIcon() {
        InputStream is = null;
        InputStream is2 = null;
        Bitmap bitmap = null;
        try {
            is = assets.open("gamesir_icon_conn.png");
            is2 = assets.open("gamesir_icon_disconn.png");
            if (FloatWindowManager.isAnyDeviceConnected()) {
                bitmap = BitmapFactory.decodeStream(is);
            } else {
                bitmap = BitmapFactory.decodeStream(is2);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (iconView != null && bitmap != null) {
            iconView.setImageBitmap(bitmap);
        }
        try {
            if (is != null) {
                is.close();
            }
            if (is2 != null) {
                is2.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are offsets inside the view, kept so the window's corner stays the
                // same distance from the finger while dragging.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within 15 px of the down point on both axes, measured against
                // the last MOVE position: down at (500, 800) and last move at (510, 805) gives 10
                // and 5, so it counts as a click.
                if (Math.abs(downRawX - rawX) < 15 && Math.abs(downRawY - rawY) < 15) {
                    onSmallViewClicked();

                } else {
                    // snap to the nearer side edge, or to the top/bottom edge when close to it
                    rawX = event.getRawX();
                    // Half the display width splits left from right: on a 1080 px wide screen a
                    // release at x 700 snaps to 1080, and one at x 300 snaps to 0.
                    if (rawX >= FloatWindowManager.getWindowManager(getContext()).getDefaultDisplay().getWidth() / 2) {
                        rawX = FloatWindowManager.getWindowManager(getContext()).getDefaultDisplay().getWidth();
                    } else {
                        rawX = 0;
                    }

                    // Within iconHeight + 30 px of the bottom or top, the vertical snap wins and x
                    // returns to the finger position; rawY is still the last MOVE value, so with
                    // iconHeight 79 and height 1920 a rawY of 1811 or more snaps to 1920, and 109
                    // or less snaps to 0.
                    if (FloatWindowManager.getWindowManager(getContext()).getDefaultDisplay().getHeight() - rawY <= iconHeight + 30) {
                        rawX = event.getRawX();
                        rawY = FloatWindowManager.getWindowManager(getContext()).getDefaultDisplay().getHeight();

                    } else if (rawY <= iconHeight + 30) {
                        rawX = event.getRawX();
                        rawY = 0;
                    }
                    updatePosition();
                }
                break;
        }
        // Consuming every event keeps the whole gesture, MOVE and UP included, coming to this
        // view.
        return true;
    }

    /**
     * Must be the same object FloatWindowManager added the view with, since updatePosition edits
     * it and passes it back to updateViewLayout.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    private void updatePosition() {
        // Subtracting the touch offset turns the finger position into the window's top-left
        // corner: a finger at (700, 900) with offset (20, 30) places it at (680, 870).
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);

        windowManager.updateViewLayout(this, layoutParams);
    }

    private void onSmallViewClicked() {
        // The panel is added before the icon is removed. If the panel fails to add, the icon is
        // still removed, and because nothing then reads as showing, the sync task can re-add the
        // icon on a later tick.
        FloatWindowManager.showBigWindow(getContext());
        FloatWindowManager.removeSmallWindow(getContext());
    }
}
