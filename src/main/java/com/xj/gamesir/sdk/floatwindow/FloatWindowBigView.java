/*
 * Builds a floating panel entirely in code: a rounded translucent box with a row of four equal
 * cells (BLE, HID, SPP connect and Hide), a thin divider, and a bottom bar with key-map and
 * Bluetooth-settings icons over a status line. Icons come from asset PNGs opened at the start of
 * the constructor and closed at its end. Clicks call BluetoothInstance to connect or disconnect
 * according to static connection flags in FloatWindowManager. refreshButtons rewrites the labels
 * and status line from those same flags, and construction ends by querying connected HID devices
 * and starting Bluetooth initialisation.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;
import com.xj.gamesir.sdk.bluetooth.DeviceDetector;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;

import java.io.InputStream;
import java.util.ArrayList;

public class FloatWindowBigView extends LinearLayout {

	/** 记录大悬浮窗的宽度 */
	public static int windowWidth;

	/** 记录大悬浮窗的高度 */
	public static int windowHeight;
	
	/**
	 * Static and overwritten by every constructor call, so it holds the context of the most
	 * recently built panel for all instances.
	 */
	public static Context appContext;
	
	/**
	 * Source of the icon streams; it is set first in the constructor because every asset open
	 * depends on it.
	 */
	private AssetManager assetManager;
	
	/**
	 * Adds 0.5 before the int cast so the result rounds to nearest instead of truncating: at
	 * density 2.75, 150dp gives 412.5 + 0.5 = 413 px; at density 1.5, 1dp gives 2 px.
	 */
	public int dpToPx(Context context,float dp) {
	    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public FloatWindowBigView(final Context context) {
		super(context);
		appContext = context;
		
		assetManager = context.getAssets();

		// Declared outside the try and started as null so the close calls after the catch can
		// reach them; a stream that was never opened stays null, and its close throws into an
		// empty catch.
		InputStream BtnHid = null;
		InputStream BtnSpp = null;
		InputStream BtnHelp = null;
		InputStream BtnHide = null;
		InputStream BtnSetting = null;
		InputStream BtnKeyMap = null;// Key Map

		try {

			// 垂直布局Root（self）
			setOrientation(VERTICAL);
			
			// Fixed panel size of 360 x 150 dp, converted to pixels for this device.
			LinearLayout.LayoutParams layoutParaRoot = new LinearLayout.LayoutParams(dpToPx(context,360), dpToPx(context,150));
			// windowWidth and windowHeight are read from these params after the catch, so they are
			// set before anything here can fail.
			setLayoutParams(layoutParaRoot);

			BtnHid = assetManager
					.open("gamesir_conn_hid.png");
			BtnSpp = assetManager
					.open("gamesir_conn_spp.png");
			BtnHelp = assetManager
					.open("gamesir_conn_help.png");
			BtnHide = assetManager
					.open("gamesir_conn_hide.png");
			BtnSetting = assetManager
					.open("gamesir_bluetoothsetting.png");
			BtnKeyMap = assetManager.open("gamesir_CustonKey.png");// Key Map

			// Background of the whole panel: alpha C0 makes the dark fill about 75% opaque, the 20
			// px corners round it and a 1 dp light stroke outlines it.
			GradientDrawable gradientDrawableContainer = new GradientDrawable();
			gradientDrawableContainer.setShape(GradientDrawable.RECTANGLE); // 设置矩形
			gradientDrawableContainer.setColor(Color.parseColor("#C0211b1a")); // 设置填充颜色
			gradientDrawableContainer.setCornerRadius(20F); // 设置圆角
			
			gradientDrawableContainer.setStroke(dpToPx(context,1), Color.parseColor("#FFEBEBEB"));
			this.setBackground(gradientDrawableContainer);

			LinearLayout gridLayout = new LinearLayout(context);
			// Row holding the four connection cells, 100 dp tall across the full width, with the
			// cells centred inside it.
			LinearLayout.LayoutParams layoutParaBtnsRow = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context,100));
			gridLayout.setOrientation(LinearLayout.HORIZONTAL);
			gridLayout.setGravity(Gravity.CENTER);

			// Gradient
			GradientDrawable gradientDrawableConnecing = new GradientDrawable();
			gradientDrawableConnecing.setShape(GradientDrawable.RECTANGLE); // 设置矩形
			// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// only the top-left corner is rounded. That matches the container's corner above the
			// leftmost (BLE) cell.
			gradientDrawableConnecing.setCornerRadii(new float[] { 20, 20, 0, 0, 0, 0, 0, 0 }); // 设置圆角
			gradientDrawableConnecing.setColor(Color.parseColor("#FFFD8900"));

			// No radii: this drawable serves the HID and SPP cells in the middle of the row, which
			// touch no outer corner.
			GradientDrawable gradientDrawableNormal = new GradientDrawable();
			gradientDrawableNormal.setShape(GradientDrawable.RECTANGLE); // 设置矩形
			gradientDrawableNormal.setColor(Color.parseColor("#FFFD8900")); // 设置填充颜色

			GradientDrawable gradientDrawableOK = new GradientDrawable();
			gradientDrawableOK.setShape(GradientDrawable.RECTANGLE); // 设置矩形
			// Only the top-right pair is set, rounding the corner above the rightmost (Hide) cell.
			gradientDrawableOK.setCornerRadii(new float[] { 0, 0, 20, 20, 0, 0, 0, 0 }); // 设置圆角
			gradientDrawableOK.setColor(Color.parseColor("#FFFD8900"));

			// Selector
			StateListDrawable selectorDrawableBle = new StateListDrawable();
			// Only the pressed, focused and selected states are registered and there is no default
			// entry, so an idle cell draws no fill and the panel background shows through. The
			// orange appears only while one of those states matches.
			selectorDrawableBle.addState(View.PRESSED_STATE_SET,
					gradientDrawableConnecing);
			selectorDrawableBle.addState(View.FOCUSED_STATE_SET,
					gradientDrawableConnecing);
			selectorDrawableBle.addState(View.SELECTED_STATE_SET,
					gradientDrawableConnecing);

			StateListDrawable selectorDrawableHid = new StateListDrawable();
			selectorDrawableHid.addState(View.PRESSED_STATE_SET,
					gradientDrawableNormal);
			selectorDrawableHid.addState(View.FOCUSED_STATE_SET,
					gradientDrawableNormal);
			selectorDrawableHid.addState(View.SELECTED_STATE_SET,
					gradientDrawableNormal);

			StateListDrawable selectorDrawableSpp = new StateListDrawable();
			selectorDrawableSpp.addState(View.PRESSED_STATE_SET,
					gradientDrawableNormal);
			selectorDrawableSpp.addState(View.FOCUSED_STATE_SET,
					gradientDrawableNormal);
			selectorDrawableSpp.addState(View.SELECTED_STATE_SET,
					gradientDrawableNormal);

			StateListDrawable selectorDrawableHide = new StateListDrawable();
			selectorDrawableHide.addState(View.PRESSED_STATE_SET,
					gradientDrawableOK);
			selectorDrawableHide.addState(View.FOCUSED_STATE_SET,
					gradientDrawableOK);
			selectorDrawableHide.addState(View.SELECTED_STATE_SET,
					gradientDrawableOK);

			// Ble
			LinearLayout gameSirBleConnModelRoot = new LinearLayout(context);
			// Width 0 with weight 1 makes the four cells share the row's width equally, after the
			// 1 dp separators are placed.
			LinearLayout.LayoutParams layoutParaGameSirBleConnModel = new LinearLayout.LayoutParams(
        			0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParaGameSirBleConnModel.weight = 1.0F;
			gameSirBleConnModelRoot.setGravity(Gravity.CENTER);
			gameSirBleConnModelRoot.setClickable(true);

			gameSirBleConnModelRoot.setOrientation(LinearLayout.VERTICAL);
			gameSirBleConnModelRoot.setBackground(selectorDrawableBle);

			TextView bleTxt = new TextView(context);
        	LinearLayout.LayoutParams layoutParaBleTxt = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        	bleTxt.setTextColor(Color.WHITE);
        	bleTxt.setId(10004);
        	bleTxt.setText("连接");
        	bleTxt.setGravity(Gravity.CENTER);
        	
        	ImageView bleImg = new ImageView(context);
        	LinearLayout.LayoutParams layoutParaBleImg = new LinearLayout.LayoutParams(
        			dpToPx(context,60), dpToPx(context,40));
        	// The BLE cell takes its icon from gamesir_conn_help.png.
        	bleImg.setBackground(streamToDrawable(BtnHelp));
        	
        	// Without BLE support the cell is disabled, so the click listener set later does not
        	// fire, and it is labelled unsupported. With BLE support, a red recommended badge is
        	// placed above the icon.
        	if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
        		// 不支持BLE－unclickable
        		gameSirBleConnModelRoot.setEnabled(false);
        		gameSirBleConnModelRoot.setGravity(Gravity.CENTER);
        		bleTxt.setText("不支持GCM");
        	}else {
        		// 添加推荐小块按钮
        		GradientDrawable drawableRed = new GradientDrawable();
        		drawableRed.setShape(GradientDrawable.RECTANGLE); // 设置矩形
        		drawableRed.setColor(Color.parseColor("#C0FF0000")); // 设置填充颜色
        		drawableRed.setCornerRadius(20F); // 设置圆角
        		
        		
        		TextView tipBle = new TextView(context);
        		LinearLayout.LayoutParams layoutParaTipsBle = new LinearLayout.LayoutParams(
            			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		// The badge sits at the top-right of the vertical cell, and the -5 dp bottom
        		// margin pulls the icon up close under it.
        		layoutParaTipsBle.gravity = Gravity.TOP | Gravity.RIGHT;
        		layoutParaTipsBle.rightMargin = dpToPx(context,8F);
        		layoutParaTipsBle.topMargin = dpToPx(context,8F);
        		layoutParaTipsBle.bottomMargin = dpToPx(context,-5F);
        		tipBle.setTextColor(Color.WHITE);
        		tipBle.setText("推荐");
        		tipBle.setTextSize(10);
        		tipBle.setPadding(15, 3, 15, 3);
        		tipBle.setBackground(drawableRed);

        		// Horizontal-only centring stacks badge, icon and label from the top so the badge
        		// stays in the corner; cells without a badge use full CENTER instead.
        		gameSirBleConnModelRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        		gameSirBleConnModelRoot.addView(tipBle, layoutParaTipsBle);
        		
        	}
			
			gameSirBleConnModelRoot.addView(bleImg, layoutParaBleImg);
			gameSirBleConnModelRoot.addView(bleTxt, layoutParaBleTxt);

			// Hid
			LinearLayout gameSirHidConnModelRoot = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParaGameSirHidConnModel = new LinearLayout.LayoutParams(
        			0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParaGameSirHidConnModel.weight = 1.0F;
			// HID gets the badge only without BLE, with key mapping enabled and a USB device
			// flagged. Together with the SPP test below, at most one cell gets a badge.
			// BLE-capable devices badge only BLE; otherwise usbConnected picks HID or SPP, and
			// with USB but key mapping off no cell is badged.
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE) && FloatWindowConfig.getKeyMapEnabled() && FloatWindowManager.usbConnected) {
					gameSirHidConnModelRoot.setGravity(Gravity.CENTER_HORIZONTAL);
					
					// 添加推荐小块按钮
					GradientDrawable drawableRed = new GradientDrawable();
					drawableRed.setShape(GradientDrawable.RECTANGLE); // 设置矩形
					drawableRed.setColor(Color.parseColor("#C0FF0000")); // 设置填充颜色
					drawableRed.setCornerRadius(20F); // 设置圆角

					TextView tipHid = new TextView(context);
					LinearLayout.LayoutParams layoutParaTipsHid = new LinearLayout.LayoutParams(
		        			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParaTipsHid.gravity = Gravity.TOP | Gravity.RIGHT;
					layoutParaTipsHid.rightMargin = dpToPx(context,8F);
					layoutParaTipsHid.topMargin = dpToPx(context,8F);
					layoutParaTipsHid.bottomMargin = dpToPx(context,-5F);
					tipHid.setTextColor(Color.WHITE);
					tipHid.setText("推荐");
					tipHid.setTextSize(10);
					tipHid.setPadding(15, 3, 15, 3);
					tipHid.setBackground(drawableRed);

					gameSirHidConnModelRoot.addView(tipHid, layoutParaTipsHid);
			}else {
        		gameSirHidConnModelRoot.setGravity(Gravity.CENTER);
        	}
			gameSirHidConnModelRoot.setClickable(true);

			gameSirHidConnModelRoot.setOrientation(LinearLayout.VERTICAL);
			gameSirHidConnModelRoot.setBackground(selectorDrawableHid);

			TextView hidTxt = new TextView(context);
			
			LinearLayout.LayoutParams layoutParaHidTx = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			hidTxt.setTextColor(Color.WHITE);
			hidTxt.setId(10001);
			hidTxt.setText("连接");
			hidTxt.setGravity(Gravity.CENTER);

			ImageView hidImg = new ImageView(context);
			
			LinearLayout.LayoutParams layoutParaHidimg = new LinearLayout.LayoutParams(
        			dpToPx(context,60), dpToPx(context,40));
			hidImg.setBackground(streamToDrawable(BtnHid));
			
			gameSirHidConnModelRoot.addView(hidImg, layoutParaHidimg);
			gameSirHidConnModelRoot.addView(hidTxt, layoutParaHidTx);

			// Spp
			LinearLayout gameSirSppConnModelRoot = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParaGameSirSppConnModel = new LinearLayout.LayoutParams(
        			0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParaGameSirSppConnModel.weight = 1.0F;
			
			// Badges SPP when BLE is unsupported and no USB device is flagged, which is the
			// complement of the HID case's USB condition.
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE) && !FloatWindowManager.usbConnected) {
				gameSirSppConnModelRoot.setGravity(Gravity.CENTER_HORIZONTAL);
				
				// 添加推荐小块按钮
        		GradientDrawable drawableRed = new GradientDrawable();
        		drawableRed.setShape(GradientDrawable.RECTANGLE); // 设置矩形
        		drawableRed.setColor(Color.parseColor("#C0FF0000")); // 设置填充颜色
        		drawableRed.setCornerRadius(20F); // 设置圆角

        		TextView tipSpp = new TextView(context);
        		LinearLayout.LayoutParams layoutParaTipsSpp = new LinearLayout.LayoutParams(
            			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		layoutParaTipsSpp.gravity = Gravity.TOP | Gravity.RIGHT;
        		layoutParaTipsSpp.rightMargin = dpToPx(context,8F);
        		layoutParaTipsSpp.topMargin = dpToPx(context,8F);
        		layoutParaTipsSpp.bottomMargin = dpToPx(context,-5F);
        		
        		tipSpp.setTextColor(Color.WHITE);
        		tipSpp.setText("推荐");
        		tipSpp.setTextSize(10);
        		tipSpp.setPadding(15, 3, 15, 3);
        		tipSpp.setBackground(drawableRed);
        		
        		gameSirSppConnModelRoot.addView(tipSpp, layoutParaTipsSpp);
			}else {
        		gameSirSppConnModelRoot.setGravity(Gravity.CENTER);
        	}
			gameSirSppConnModelRoot.setClickable(true);

			gameSirSppConnModelRoot.setOrientation(LinearLayout.VERTICAL);
			gameSirSppConnModelRoot.setBackground(selectorDrawableSpp);

			TextView sppTxt = new TextView(context);
			LinearLayout.LayoutParams layoutParaSppTxt = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
			sppTxt.setTextColor(Color.WHITE);
			sppTxt.setId(10002);
			sppTxt.setText("连接");
			sppTxt.setGravity(Gravity.CENTER);

			ImageView sppImg = new ImageView(context);
			
			LinearLayout.LayoutParams layoutParaSppImg = new LinearLayout.LayoutParams(
        			dpToPx(context,60), dpToPx(context,40));
			sppImg.setBackground(streamToDrawable(BtnSpp));

			gameSirSppConnModelRoot.addView(sppImg, layoutParaSppImg);
			gameSirSppConnModelRoot.addView(sppTxt, layoutParaSppTxt);

			// Hide
			LinearLayout gameSirHideConnModelRoot = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParaGameSirHide = new LinearLayout.LayoutParams(
        			0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParaGameSirHide.weight = 1.0F;
			gameSirHideConnModelRoot.setGravity(Gravity.CENTER);
			gameSirHideConnModelRoot.setClickable(true);
			gameSirHideConnModelRoot.setOrientation(LinearLayout.VERTICAL);
			gameSirHideConnModelRoot.setBackground(selectorDrawableHide);

			TextView hideTxt = new TextView(context);
			LinearLayout.LayoutParams layoutParaHideTxt = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
			
			hideTxt.setTextColor(Color.WHITE);
			hideTxt.setText("隐藏");
			hideTxt.setGravity(Gravity.CENTER);

			ImageView hideImg = new ImageView(context);
			LinearLayout.LayoutParams layoutParaHideImg = new LinearLayout.LayoutParams(
        			dpToPx(context,60), dpToPx(context,40));
			hideImg.setBackground(streamToDrawable(BtnHide));

			gameSirHideConnModelRoot.addView(hideImg, layoutParaHideImg);
			gameSirHideConnModelRoot.addView(hideTxt, layoutParaHideTxt);


			// Bottom
			// RelativeLayout
			RelativeLayout gameSirKeyMapSettingRoot = new RelativeLayout(
					context);
			// Bottom bar, 50 dp tall. It is a RelativeLayout so the two small icons can be pinned
			// right while the status text spans the whole bar.
			LinearLayout.LayoutParams layoutParaGameSirKeyMapSetting = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 50));

			// Button & image
			ImageButton keyMapBtn = new ImageButton(context);
			RelativeLayout.LayoutParams layoutParaGameSirKeyMapBtn = new RelativeLayout.LayoutParams(
        			dpToPx(context,16), dpToPx(context,16));
			layoutParaGameSirKeyMapBtn
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			layoutParaGameSirKeyMapBtn.addRule(RelativeLayout.CENTER_VERTICAL);
			// Both icons align to the right edge. The 40 dp margin here against 10 dp for settings
			// puts key map left of settings, with 40 - 10 - 16 = 14 dp between them.
			layoutParaGameSirKeyMapBtn.rightMargin = dpToPx(context,40);

			keyMapBtn.setBackground(streamToDrawable(BtnKeyMap));
			// Swaps the panel for the key-map window, hiding first and then showing.
			keyMapBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FloatWindowManager.hideBigWindow(context);
					FloatWindowManager.showKeyMapWindow(context);
				}
			});

			ImageButton settingbBtn = new ImageButton(context);
			RelativeLayout.LayoutParams layoutParaSettingBtn = new RelativeLayout.LayoutParams(
        			dpToPx(context,16), dpToPx(context,16));
			layoutParaSettingBtn
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParaSettingBtn.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParaSettingBtn.rightMargin = dpToPx(context,10);

			settingbBtn.setBackground(streamToDrawable(BtnSetting));
			settingbBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FloatWindowManager.hideBigWindow(context);

					Intent bleSettingIntent = new Intent(
							android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					// The constructor accepts any Context, and starting an activity from a
					// non-Activity context without this flag throws.
					bleSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(bleSettingIntent);
				}
			});

			// Status line, which starts as a prompt to choose a connection mode; refreshButtons
			// overwrites it once any connection flag is set.
			TextView txtSpliteConnectModel = new TextView(context);
			txtSpliteConnectModel.setId(10003);
			txtSpliteConnectModel.setText("请在上方选择手柄连接模式");
			txtSpliteConnectModel.setTextColor(Color.WHITE);
			txtSpliteConnectModel.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams layoutParaSpliteConnectModel = new RelativeLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.MATCH_PARENT);
			// Fills the whole bar and is added after the icons, so it is drawn over them with its
			// text centred.
			layoutParaSpliteConnectModel.addRule(RelativeLayout.CENTER_IN_PARENT);

			gameSirKeyMapSettingRoot.addView(keyMapBtn, layoutParaGameSirKeyMapBtn);
			gameSirKeyMapSettingRoot.addView(settingbBtn, layoutParaSettingBtn);
			gameSirKeyMapSettingRoot.addView(txtSpliteConnectModel,
					layoutParaSpliteConnectModel);

			//竖线
			View ViewLineVertical = new View(context);
			// One params object is shared by all three vertical separators; this works because
			// they need the same 1 dp by full-height size and nothing here changes it afterwards.
			LinearLayout.LayoutParams LayoutParamLineVertical = new LinearLayout.LayoutParams(dpToPx(context,1F),LayoutParams.MATCH_PARENT);
			ViewLineVertical.setBackgroundColor(Color.parseColor("#38D9DED9"));
			ViewLineVertical.setLayoutParams(LayoutParamLineVertical);
			View ViewLineVertical1 = new View(context);
			ViewLineVertical1.setBackgroundColor(Color.parseColor("#38D9DED9"));
			ViewLineVertical1.setLayoutParams(LayoutParamLineVertical);
			View ViewLineVertical2 = new View(context);
			ViewLineVertical2.setBackgroundColor(Color.parseColor("#38D9DED9"));
			ViewLineVertical2.setLayoutParams(LayoutParamLineVertical);
			//横线
			View ViewLineHorizontal = new View(context);
			LinearLayout.LayoutParams LayoutParamLineHorizontal = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,dpToPx(context,1F));
			ViewLineHorizontal.setBackgroundColor(Color.parseColor("#38D9DED9"));
			ViewLineHorizontal.setLayoutParams(LayoutParamLineHorizontal);

			// Add view
			
			gridLayout.addView(gameSirBleConnModelRoot, layoutParaGameSirBleConnModel);
			// Cells and separators alternate, so the row holds seven children: four weighted cells
			// and three fixed 1 dp lines.
			gridLayout.addView(ViewLineVertical);
			gridLayout.addView(gameSirHidConnModelRoot, layoutParaGameSirHidConnModel);
			gridLayout.addView(ViewLineVertical1);
			gridLayout.addView(gameSirSppConnModelRoot, layoutParaGameSirSppConnModel);
			gridLayout.addView(ViewLineVertical2);
			gridLayout.addView(gameSirHideConnModelRoot, layoutParaGameSirHide);

			// The order of these addView calls sets the vertical stacking: cell row, divider line,
			// bottom bar.
			addView(gridLayout,layoutParaBtnsRow);
			
			// Add horizontal line
			addView(ViewLineHorizontal);

			addView(gameSirKeyMapSettingRoot, layoutParaGameSirKeyMapSetting);

			// The HID and SPP cells act as toggles only when Bluetooth is on. Otherwise a tap just
			// calls initBluetooth, and connecting takes another tap.
			gameSirHidConnModelRoot.setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (BluetoothInstance.getInstance().isOn()) {
										if (FloatWindowManager.hidConnected) { // 已经连接，操作就是要断开
											// 点击断开按钮
											BluetoothInstance.getInstance().disConnectHID(
															context);
										} else {
											BluetoothInstance.getInstance().autoConnectToHID(
															context);
										}

									} else {
										BluetoothInstance.getInstance().initBluetooth();
									}
								}
							});
			gameSirSppConnModelRoot
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (BluetoothInstance.getInstance().isOn()) {
								if (FloatWindowManager.sppConnected) {// 已经连接，操作就是要断开
									// 点击断开按钮
									BluetoothInstance.getInstance().disConnectSPP(
													context);
								} else {
									BluetoothInstance.getInstance().autoConnectToSPP(
													context);
								}
							}else {
								BluetoothInstance.getInstance().initBluetooth();
							}
						}
					});
			// Unlike HID and SPP, the BLE toggle does not check isOn before connecting or
			// disconnecting.
			gameSirBleConnModelRoot
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (FloatWindowManager.bleConnected) { // 已经连接，操作就是要断开
								// 点击断开按钮
								BluetoothInstance.getInstance().disConnectBLE(context);
							} else {
								BluetoothInstance.getInstance().autoConnectToBLE(context);
							}
						}
					});
			gameSirHideConnModelRoot
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							FloatWindowManager.hideBigWindow(context);
							// The small window is shown only when FloatWindowConfig.enabled is
							// set; otherwise the tap just removes the panel.
							if (FloatWindowConfig.enabled) {
								FloatWindowManager.showSmallWindow(context);
							}

						}
					});
			
			// Queries currently connected HID devices through a callback, which captures the label
			// views built above so it can update them.
			HidConncetUtil hidConnUtil = new HidConncetUtil(context.getApplicationContext());
            hidConnUtil.getConnectedDevices(new HidConncetUtil.DeviceListCallback() {
                @Override
                public void onConnectedDevices(ArrayList<BluetoothDevice> deviceList) {
                    for (BluetoothDevice device : deviceList) {
                        // Each device whose name passes isGamesirName sets the HID flag and the
                        // device name; with several matches, the last one's name remains.
                        if (SdkEnvironment.isGamesirName(device.getName())) {
                            FloatWindowManager.hidConnected = true;
                            FloatWindowManager.deviceName = device.getName();
                            
                            refreshButtons(txtSpliteConnectModel, hidTxt, sppTxt, bleTxt);
                        }
                    }
                    // Runs after the loop whether or not any device matched, then refreshes once
                    // more so the labels follow the flags as they stand now, even for an empty
                    // list.
                    DeviceDetector.detectGamepad(context);
                    refreshButtons(txtSpliteConnectModel, hidTxt, sppTxt, bleTxt);
                }
            });
			


		} catch (Exception e) {
			// A failure while building is only logged. The constructor carries on, so the size
			// fields, stream closes and Bluetooth init below still run, leaving a partly built
			// panel.
			e.printStackTrace();
			BluetoothLogger.logDebug(SdkEnvironment.logTag,e.toString());
		}

		// Pixel size taken from the 360 x 150 dp params, e.g. 720 x 300 at density 2.0. These
		// fields are static, so the last panel built sets them for every reader.
		windowWidth = getLayoutParams().width;
		windowHeight = getLayoutParams().height;
		
		// Each stream closes in its own try, so a null stream or a failed close does not skip the
		// rest. These closes sit after the catch rather than in a finally, and are reached after
		// any Exception thrown above.
		try {
			BtnHid.close();
		} catch (Exception e) {
		}
		try {
			BtnSpp.close();
		} catch (Exception e) {
		}
		try {
			BtnHelp.close();
		} catch (Exception e) {
		}
		try {
			BtnHide.close();
		} catch (Exception e) {
		}
		try {
			BtnSetting.close();
		} catch (Exception e) {
		}
		try {
			BtnKeyMap.close();
		} catch (Exception e) {
		}
		
		// Called on every construction, including after a failed build.
		BluetoothInstance.getInstance().initBluetooth();
	}

	/**
	 * Decodes a whole asset stream into a drawable; BitmapFactory returns null for data it cannot
	 * decode, and that null then goes to BitmapDrawable.
	 */
	public Drawable streamToDrawable(InputStream is) {
		return bitmapToDrawable(decodeBitmap(is));
	}

	/**
	 * As a view background the drawable is stretched to the view's bounds, such as the 60 x 40 dp
	 * icon boxes, whatever the PNG's pixel size.
	 */
	public Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 从输入流解码Bitmap
	 * 
	 * @param is
	 * @return
	 */
	public Bitmap decodeBitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}
	
	/**
	 * 刷新按钮状态
	 */
	private void refreshButtons(TextView txtSpliteConnectModel, TextView hidTxt,
			TextView sppTxt, TextView bleTxt) {
		// Derives every label only from the static flags in FloatWindowManager, so repeated calls
		// with the same flags give the same text. Each connected flag turns its cell label to
		// disconnect, and a cleared flag turns it back to connect.
		if (FloatWindowManager.hidConnected) {
			hidTxt.setText("断开");
		} else {
			hidTxt.setText("连接");
		}

		if (FloatWindowManager.sppConnected) {
			sppTxt.setText("断开");
		} else {
			sppTxt.setText("连接");
		}
		
		if (FloatWindowManager.bleConnected) {
			bleTxt.setText("断开");
		} else {
			// When BLE is not connected, a device without BLE support keeps the unsupported label
			// instead of connect, matching the text the constructor set.
			if (!getContext().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				bleTxt.setText("不支持GCM");
			}else {
				bleTxt.setText("连接");
			}
		}
		
		//验证对应的连接模式
		if (FloatWindowManager.hidConnected) {
			// These checks are not exclusive, and each later match overwrites the text, so the
			// priority is USB, then BLE, then SPP, then HID. With HID and BLE both flagged, the
			// line shows the BLE (GCM) message; with no flag set, the previous text stays.
			txtSpliteConnectModel.setText(FloatWindowManager.deviceName + " HID模式"+ "已连接");
		}
		if (FloatWindowManager.sppConnected) {
			txtSpliteConnectModel.setText(
					FloatWindowManager.deviceName + " "+"SPP模式" + "已连接");
		}
		if (FloatWindowManager.bleConnected) {
			txtSpliteConnectModel.setText(
					FloatWindowManager.deviceName + " "+"GCM模式" + "已连接");
		}
		if (FloatWindowManager.usbConnected) {
			txtSpliteConnectModel.setText(
					FloatWindowManager.deviceName + " 已连接");
		}
	}

}
