/*
 * Connects a host app's input dispatch to the controller SDK. Key and generic motion events the
 * host forwards are filtered by a support mode, checked against a known-device list, and turned
 * into button, composite-button and axis callbacks on the listener. The support mode comes from
 * shared preferences or a remote config fetch. As a BluetoothEventListener it also handles pairing
 * and connection callbacks, updating the floating window's status lines and static connection
 * flags and posting usage reports. The constructor prepares state, onResume registers receivers
 * and binds the floating-window service, and OnDestory unregisters and unbinds them.
 */
package com.xj.gamesir.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.bluetooth.BluetoothEventListener;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceScanner;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;
import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.FloatWindowConfig;
import com.xj.gamesir.sdk.floatwindow.FloatWindowManager;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;
import com.xj.gamesir.sdk.floatwindow.HttpsPoster;
import com.xj.gamesir.sdk.floatwindow.WindowPosition;
import com.xj.gamesir.sdk.model.GamePadIndex;
import com.xj.gamesir.sdk.model.GamesirButton;
import com.xj.gamesir.sdk.receiver.BluetoothBroadcastReceiver;
import com.xj.gamesir.sdk.receiver.CodeReceiverHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BluetoothEventListener so the BluetoothBroadcastReceiver built in the constructor,
 * which is given this instance, can call back the pairing and connection methods at the end of the
 * class. Many fields are static, so their values are shared by every instance.
 */
@SuppressLint("NewApi")
public class InputInterceptor implements BluetoothEventListener {

	/**
	 * These strings are sent as the connect_model field of report_usage; the HID and SPP connect
	 * callbacks pass the first two.
	 */
	public static final String HID_CONNECT_MODEL = "hid_model";
	public static final String SPP_CONNECT_MODEL = "spp_model1";
	public static final String BLE_CONNECT_MODEL = "ble_model";

	/**
	 * Bitmask of currently held buttons per gamepad slot, indexed by (gamePadIndex - 1) % 4.
	 * onKeyDown ORs a button value in and onKeyUp clears it. It is static, so every instance
	 * shares the same four slots.
	 */
	private static int[] buttonStates = new int[] { 0, 0, 0, 0 };
	/**
	 * Upper bound of the pad loop in the registerCompositeButtons overload without an index, which
	 * fills pads 1 through this value.
	 */
	public static int maxSupportGamepadNumber = 4;// 支持手柄上限

	/**
	 * Set once initSupportMode has run. Because it is static, it stays true for later instances,
	 * and the dispatch methods then skip their lazy initSupportMode call.
	 */
	private static boolean settingsLoaded = false;
	private HidConncetUtil hidConnectUtil;
	private BluetoothBroadcastReceiver bluetoothReceiver;
	private CodeReceiverHelper codeReceiverHelper;
	private IntentFilter bluetoothIntentFilter;
	private IntentFilter serviceIntentFilter;
	/**
	 * While true, handleAxisEvent returns false for left-stick movement so the event is not
	 * reported as consumed; disableRockerWithDpad clears it.
	 */
	public boolean axis_key_event = true;// 手柄滚轮是否转换为方向键
	private IGameSirEventListener eventListener;
	/**
	 * Chooses how key events are treated. 0 passes every key to handleKeyEvent, 1 lets back, menu
	 * and volume through and consumes the rest without callbacks, and 2 reports keys only for
	 * devices accepted by CheckIsGamesir. It starts at 2 and is overwritten by readSupportMode, by
	 * a remote config response, and by the single-argument dispatch methods.
	 */
	protected static int packageNameSupprotMode = 2;
	protected Context mContext;
	/**
	 * Static connection flags set and cleared by the HID, SPP and BLE paths below; they are shared
	 * across instances.
	 */
	public static boolean gamesirHidConnected = false;
	public static boolean gamesirSppConnected = false;
	public static boolean gamesirBLEConnected = false;
	/**
	 * Filled by the constructor and sent together in the serial field of every usage report.
	 */
	public static String packageName = "";
	public static String versionName = "";
	public static String appName = "";
	public static boolean isDebug = false;

	// 自定义设置手柄事件
	public static boolean enableKeyCustMap = false;
	private FloatWindowService floatWindowService;

	/**
	 * Connect-mode bits: HID is 0x01, SPP is 0x02, and their OR, 0x03, means both.
	 */
	private int hidModeFlag = 0x01;
	private int sppModeFlag = 0x02;
	private int bothModesFlag = hidModeFlag | sppModeFlag;
	/**
	 * Milliseconds, 10 * 1000 = 10000.
	 */
	public static int scanTime = 10 * 1000;
	// Server of the remote config and usage reports; runs and tests point it at this machine
	// with -Dgamesir.api.url.
	public static String apiUrl = System.getProperty("gamesir.api.url", "https://client.gamepad-api.example/clientapi/");
	public static boolean isAutoConnect = true;
	/**
	 * Starts as 0x03. The three mode checks AND it with bothModesFlag, so with this value all of
	 * them return true.
	 */
	private int connectModeMask = bothModesFlag;

	/**
	 * Per input device id: 1 means accepted and -1 means rejected. SparseIntArray.get returns 0
	 * for a missing key, so 0 means not checked yet.
	 */
	private SparseIntArray deviceCheckResults = new SparseIntArray();

	// 组合按键map
	private SparseArray<SparseArray<String>> compositeButtonMap = new SparseArray<>();

	/**
	 * Caller-supplied device identity used by CheckIsGamesir when event.getDevice() returns null.
	 */
	public class InputDeviceInfo {
		public String name;
		public int vendorId;
		public int productId;
	}

	public static void setAutoConnect(boolean is) {
		isAutoConnect = is;
	}

	/**
	 * Also switches BluetoothLogger output. Call it before constructing an instance if the
	 * constructor's call-stack log is wanted, because the constructor reads isDebug at its end.
	 */
	public static void SetDebug(boolean debug) {
		isDebug = debug;
		BluetoothLogger.debugEnabled = debug;
	}

	/**
	 * 初始化
	 * 
	 * @param listener
	 *            监听、回调 支持以下回调： KeyCode(包括按键KeyEvent、组合按键CodeEvent)
	 *            axisEvent(摇杆、扳机)
	 */

	public InputInterceptor(Context context, IGameSirEventListener listener) {
		mContext = context;
		// packageName is static, so each new instance overwrites the value used by report_usage.
		packageName = context.getPackageName();
		try {
			// If the package lookup fails, versionName keeps its previous static value, which is
			// "" on the first construction.
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appName = loadAppName();
		eventListener = listener;

		// Must run before codeReceiverHelper is built, because the helper receives the mode value
		// read here. It may also start a background fetch that changes the static mode later.
		initSupportMode();

		// 自定义设置手柄事件
		// 加载KeyMap
		CustomKeyMapView.loadKeyMap(context);
		// The custom key-map flag is restored from its persisted value, so a choice made through
		// enableCustKeyMap survives a new instance.
		enableKeyCustMap = CustomKeyMapView.isCustomKeyEnabled(context);

		BluetoothInstance.getInstance();
		hidConnectUtil = new HidConncetUtil(mContext.getApplicationContext());
		bluetoothReceiver = new BluetoothBroadcastReceiver(this);
		// The mode is passed as an int value, so later changes to packageNameSupprotMode are not
		// seen through this argument.
		codeReceiverHelper = new CodeReceiverHelper(packageNameSupprotMode, eventListener);

		// System USB, ACL, discovery, bond and adapter-state actions, plus the custom SPP actions,
		// all go to bluetoothReceiver, which calls back the listener methods of this class. The
		// filters are only built here; registration happens in onResume.
		bluetoothIntentFilter = new IntentFilter();
		bluetoothIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		bluetoothIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		// spp connect/disconnect receiver
		bluetoothIntentFilter.addAction("ACTION_SPP_CONNECTED");
		bluetoothIntentFilter.addAction("ACTION_SPP_DISCONNECTED");
		// miui权限监听
		bluetoothIntentFilter.addAction("miui.intent.action.APP_PERM_EDITOR");

		// Key event receiver
		serviceIntentFilter = new IntentFilter();
		// Key codes and BLE connect and scan actions sent as broadcasts are routed to
		// codeReceiverHelper.
		serviceIntentFilter.addAction("KEY_CODE_FROM_SERVICE_SDK");
		// BLE连接、扫描广播
		serviceIntentFilter.addAction("ACTION_BLE_CONNECTED");
		serviceIntentFilter.addAction("ACTION_BLE_DISCONNECTED");
		serviceIntentFilter.addAction("ACTION_BLE_SCAN_START");
		serviceIntentFilter.addAction("ACTION_BLE_SCAN_STOP");

		// check permissions
		SdkEnvironment.checkPermissions(context);

		// Re-arms the one-shot debug logging, so that the first key dispatch and the first motion
		// dispatch each log a call stack once while debug is on.
		keyDebugLogged = true;
		motionDebugLogged = true;

		if (isDebug) {
			SdkEnvironment.logCallStack();
		}
	}

	/** 禁用摇杆4方向为方向键事件 */
	public void disableRockerWithDpad() {
		axis_key_event = false;
	}

	/**
	 * onDestroy, onDestory, OnDestroy and OnDestory are four spellings of one teardown, and the
	 * first three just call OnDestory.
	 */
	public void onDestroy() {
		OnDestory();
	}

	public void onDestory() {
		OnDestory();
	}

	public void OnDestroy() {
		OnDestory();
	}

	/**
	 * Undoes onResume: unregisters both receivers, unbinds the floating-window service,
	 * disconnects BLE if the window manager marks it connected, then disconnects SPP. Each block
	 * catches its own exceptions, so a failure in unregistering does not stop the unbind and
	 * disconnects.
	 */
	public void OnDestory() {

		BluetoothLogger.logTrace(SdkEnvironment.logTag, "clear codeReceiverHelper and bluetoothBroadcastReceiver");
		Log.d("sdk","sdk InputInterceptor OnDestory()");
		try {

			// Nulling each receiver after it is unregistered makes a repeated teardown skip that
			// call. If the first unregister throws, the second is not attempted in this call.
			if (bluetoothReceiver != null) {
				mContext.unregisterReceiver(bluetoothReceiver);
				bluetoothReceiver = null;
			}
			if (codeReceiverHelper != null) {
				mContext.unregisterReceiver(codeReceiverHelper);
				codeReceiverHelper = null;
			}
		} catch (Exception e) {
			Log.e("sdk","InputInterceptor OnDestory() unregisterReceiver exception" );
		}finally {
			Log.e("sdk","InputInterceptor OnDestory() unregisterReceiver fail" );
		}

		try {
			// The unbind comes first because stopFolatWindow checks its own flag and is a no-op if
			// no bind was requested.
			stopFolatWindow(mContext);

			// The BLE teardown also resets the window's fourth line, writes a disconnect message
			// on the third line, and clears the shown device name before redrawing.
			if (FloatWindowManager.bleConnected) {
				BluetoothLogger.logDebug(SdkEnvironment.logTag, "InputInterceptor OnDestory and disconnect ble");
				BluetoothInstance.getInstance().disConnectBLE(mContext);
				FloatWindowManager.bleConnected = false;
				FloatWindowManager.setLine4("连接");
				FloatWindowManager.setLine3(FloatWindowManager.deviceName + " GCM模式断开连接");
				FloatWindowManager.deviceName = "";
				FloatWindowManager.refreshSmallWindow();
				gamesirBLEConnected = false;
			}

			// SPP is disconnected unconditionally, with no check of gamesirSppConnected.
			BluetoothInstance.getInstance().disConnectSPP(mContext);
		} catch (Exception e) {
			Log.e("sdk","InputInterceptor OnDestory() exception other" );
		}finally {
			Log.e("sdk","InputInterceptor OnDestory() exception other" );
		}
	}

	public void OnResume() {
		onResume();
	}

	/**
	 * Each call registers both receivers and binds the service again. It also gives the listener
	 * to the shared BluetoothInstance, so SDK events raised outside this class reach the same
	 * callback object.
	 */
	public void onResume() {
		// Register receivers

		registerReceivers();

		// bindService , start window
		bindFloatWindow(mContext);

		BluetoothInstance.getInstance().setGamesirEventListener(eventListener);
	}

	public void setHiddenConnectIcon() {
		FloatWindowConfig.setEnabled(false);
	}

	public void setDisplayConnectIcon() {
		FloatWindowConfig.setEnabled(true);
	}

	/**
	 * Both overloads store the position in FloatWindowConfig.retryLimit; the enum overload stores
	 * its getIndex() value.
	 */
	public void setIconLocation(WindowPosition pos) {
		FloatWindowConfig.retryLimit = pos.getIndex();
	}

	public void setIconLocation(int i) {
		FloatWindowConfig.retryLimit = i;
	}

	/**
	 * floatWindowService is only set in onServiceConnected, so these window calls do nothing until
	 * the asynchronous bind completes.
	 */
	public void openConnectDialog() {
		if (floatWindowService != null)
			floatWindowService.showBigWindow();
	}

	public void closeConnectDialog() {
		if (floatWindowService != null)
			floatWindowService.hideBigWindow();
	}

	/** 显示自定义键盘映射手柄窗口界面。需设置enableCustKeyMap后生效 */
	public void openCustKeyMapView() {
		if (floatWindowService != null)
			floatWindowService.showKeyMapWindow();
	}

	/** 关闭自定义键盘映射手柄窗口界面 */
	public void closeCustKeyMapView() {
		if (floatWindowService != null)
			floatWindowService.hideKeyMapWindow();
	}

	/** 设置是否启用手柄事件自定义 */
	public void enableCustKeyMap(boolean enable) {
		Log.e("hys", "InputInterceptor enableCustKeyMap " + enable);
		enableKeyCustMap = enable;
		CustomKeyMapView.setCustomKeyEnabled(mContext, enable);
	}

	/** 恢复默认键盘映射手柄按键事件 */
	public void resetCustKeyMap() {
		Log.e("hys", "InputInterceptor resetCustKeyMap");
		CustomKeyMapView.resetKeyMap(mContext);
	}

	/**
	 * 设置手柄按钮映射
	 * 
	 * @param keyIndex
	 *            :手柄事件按钮索引值，如有些按钮索引为KeyEvent.KEYCODE_ + keyIndex
	 * @param keyCode
	 *            :键盘事件键码keyEvent，多组合按钮用位与（“|”）运算符连接
	 */
	public void setCustKeyMap(int keyIndex, int keyCode) {
		Log.e("hys", "InputInterceptor setCustKeyMap :" + keyIndex + " -> " + keyCode);

		CustomKeyMapView.getKeyMapping(keyIndex).clear();

		int maxSkillNum = CustomKeyMapView.loadMaxSkillNum(mContext);
		// k_idx counts the mappings added. Bits above 26 are never examined, and 1 << 26 is still
		// positive, so the checked > 0 test holds for every bit in range.
		for (int i = 0, k_idx = 0; i < 27; ++i) {
			int checked = (1 << i) & keyCode;
			if (checked > 0 && k_idx < maxSkillNum) {
				CustomKeyMapView.addMapping(mContext, keyIndex, checked);
				k_idx++;
			}
		}
	}

	/**
	 * 设置用户设置键名
	 * 
	 * @param keyIndex
	 *            :手柄事件按钮索引值，如有些按钮索引为KeyEvent.KEYCODE_ + keyIndex
	 * @param keyTagName
	 *            用户设置的键名
	 */
	public void setCustKeyTag(int keyIndex, String keyTagName) {
		CustomKeyMapView.setKeyTagName(mContext, keyIndex, keyTagName);
	}

	/**
	 * 恢复键名初始值
	 */
	public void resetCustKeyTag() {
		CustomKeyMapView.clearKeyTagNames(mContext);
	}

	/***
	 * 设置技能数目
	 */
	public void setMaxSkillNum(int num) {
		Log.e("hys", "maxSkillNum :" + num);
		CustomKeyMapView.setMaxSkillNum(mContext, num);
	}

	/**
	 * floatServiceBound tracks an active connection, while floatServiceBindRequested is set as
	 * soon as bindService is called. stopFolatWindow relies on the second flag so it can unbind
	 * before the connection arrives.
	 */
	private boolean floatServiceBound = false;
	private boolean floatServiceBindRequested = false;

	/**
	 * onServiceDisconnected clears only the bound flag; floatWindowService keeps its last
	 * reference.
	 */
	private ServiceConnection floatServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			floatServiceBound = false;
			BluetoothLogger.logDebug(SdkEnvironment.logTag, "FloatWindowService onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to be FloatWindowService's LocalBinder, so the service
			// must run in this app's process.
			FloatWindowService.LocalBinder floatWindowBinder = (FloatWindowService.LocalBinder) service;
			floatWindowService = floatWindowBinder.getService();
			floatServiceBound = true;
			BluetoothLogger.log(SdkEnvironment.logTag, "FloatWindowService onServiceConnected");
		}
	};

	/**
	 * One-shot guards for the debug call-stack logs in the dispatch methods; each is cleared after
	 * its first log.
	 */
	private boolean keyDebugLogged = true;
	private boolean motionDebugLogged = true;

	/**
	 * BIND_AUTO_CREATE starts the service if it is not running. The requested flag is set whatever
	 * bindService returns.
	 */
	private void bindFloatWindow(Context context) {
		BluetoothLogger.log(SdkEnvironment.logTag, "FloatWindowService startFolatWindow");
		context.bindService(new Intent(context, FloatWindowService.class), floatServiceConnection,
				Context.BIND_AUTO_CREATE);
		floatServiceBindRequested = true;
	}

	/**
	 * Unbinds whenever a bind was requested, even before the connection arrives. Unbinding a
	 * connection that is not bound throws IllegalArgumentException.
	 */
	protected void stopFolatWindow(Context context) {
		if (floatServiceBindRequested) {
			context.unbindService(floatServiceConnection);
			// Clearing both flags makes a second call skip unbindService.
			floatServiceBindRequested = false;
			floatServiceBound = false;
		}
	}

	private void registerReceivers() {
		// From API 33, runtime receivers can be registered as not exported, which limits delivery
		// to broadcasts from this app and the system. Before it, the key receiver asks senders for
		// the app's own signature permission, which the manifest declares and holds.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(codeReceiverHelper, serviceIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			mContext.registerReceiver(bluetoothReceiver, bluetoothIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The permission name is built from the package name, so for a package com.app it is
			// "com.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION".
			mContext.registerReceiver(codeReceiverHelper, serviceIntentFilter,
					mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			// Below API 33 the Bluetooth receiver is registered without a permission argument.
			mContext.registerReceiver(bluetoothReceiver, bluetoothIntentFilter);
		}
	}

	/** 读取支持配置 */
	private void initSupportMode() {
		// This is the locally stored value. A fetch started inside readSupportMode may assign the
		// static mode again later from its own thread.
		packageNameSupprotMode = readSupportMode();
		settingsLoaded = true;
	}

	/**
	 * 统计使用量
	 * 
	 * @param connectModel
	 *            连接方式：hid模式、ble模式、spp模式。。。。等
	 */
	public static void report_usage(final String joyStickModel, final String deviceModel, final String connectModel) {
		try {
			final String postData = "model=appstore" + "&action=collect_joystick_active_sdk" + "&joystick_model="
					+ joyStickModel + "&device_model=" + deviceModel + "&connect_model=" + connectModel + "&version="
					+ Build.VERSION.RELEASE + "&serial=" + packageName + "|" + versionName + "|" + appName;

			Log.d("sdk", "report usage， postData:" + postData);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The two 10 arguments are passed to HttpsPoster.postForm as in the
					// remote-config request.
					String response = HttpsPoster.postForm(apiUrl, postData, 10, 10);
					int result = -100;
					try {
						JSONObject json = new JSONObject(response);
						result = json.getInt("status");
						BluetoothLogger.log(SdkEnvironment.logTag, "report usage = " + result);
					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLogger.log(SdkEnvironment.logTag, e.toString());
					}
				}
			}).start();
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the application label from the package manager, or an empty string if any step
	 * throws.
	 */
	private String loadAppName() {
		String result = "";
		try {
			PackageManager packageManager = null;
			ApplicationInfo applicationInfo = null;
			try {
				packageManager = mContext.getApplicationContext().getPackageManager();
				applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				applicationInfo = null;
			}
			String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
			result = applicationName;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Only changes names that contain the accepted substring, compared in lower case. The name is
	 * trimmed, and then one word is kept. If the name also contains the second marker, \s+[^\s]+
	 * picks the first whitespace-led word, which is the second word. Otherwise [^\s]+\s+ picks the
	 * first word. A single-word name has no match and is returned unchanged.
	 */
	private static String extractGamesirName(String nameTem) {
		if (nameTem.toLowerCase().contains("gamesir")) {
			nameTem = nameTem.trim();
			String identify = "xiaoji";

			if (nameTem.toLowerCase().contains(identify)) {
				Pattern pattern = Pattern.compile("\\s+[^\\s]+");
				Matcher matcher = pattern.matcher(nameTem);
				if (matcher.find()) {
					nameTem = matcher.group(0);// 截取
					nameTem = nameTem.trim();// 去掉空格
				}
			} else {
				Pattern pattern = Pattern.compile("[^\\s]+\\s+");
				Matcher matcher = pattern.matcher(nameTem);
				if (matcher.find()) {
					nameTem = matcher.group(0);// 截取
					nameTem = nameTem.trim();// 去掉空格
				}
			}
		}
		return nameTem;
	}

	/**
	 * Returns the stored mode at once, default 2, and may start a background fetch. The fetch runs
	 * on the first run, or when more than 1000 * 60 * 60 = 3,600,000 ms have passed since the
	 * stored time. Otherwise the cached HID flag is read and, if true, enables key mapping.
	 */
	private int readSupportMode() {

		// MODE_MULTI_PROCESS is used on every API level above 8, and CheckIsGamesir opens the same
		// file the same way.
		final SharedPreferences sp = mContext.getSharedPreferences("gamesir_config",
				Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		int mode = sp.getInt("gamesir_forbidden", 2);
		boolean isFirst = sp.getBoolean("gamesir_isFirst", true);// 第一次配置文件设置为true

		long lastTime = sp.getLong("gamesir_lastTime", 0);// 上次请求时间

		if (isFirst) {

			BluetoothLogger.log(SdkEnvironment.logTag, "checkSupport > isFirst");
			fetchRemoteConfig(sp);
		}

		else {

			if ((System.currentTimeMillis() - lastTime) > 1000 * 60 * 60 * 1) {
				BluetoothLogger.log(SdkEnvironment.logTag, "checkSupport > (1000 * 60 * 60 )");

				fetchRemoteConfig(sp);
			} else {

				BluetoothLogger.log(SdkEnvironment.logTag, "checkSupport > from local");

				boolean bHasHid = sp.getBoolean("gamesir_supportHID", false);

				if (bHasHid) {
					FloatWindowConfig.setKeyMapEnabled(true);
				}
			}
		}

		return mode;
	}

	/**
	 * 获取远程配置信息
	 */
	private void fetchRemoteConfig(final SharedPreferences sp) {

		int limitReconnect = sp.getInt("GAMESIR_CHECK_LIMIT", 0);

		// Once a response has stored a positive limit_reconnect, every later call returns here.
		// The stored time is then no longer refreshed, so each readSupportMode call after an hour
		// reaches this early return.
		if (limitReconnect > 0) {
			BluetoothLogger.log(SdkEnvironment.logTag, "reconnect_limit is  " + limitReconnect + " and not request");
			return;
		} else {
			final String postData = "model=appstore" + "&action=connectmodel" + "&brand=" + Build.BRAND + "&device="
					+ Build.MODEL + "&package=" + mContext.getPackageName() + "&sdkversion=5";

			Log.d("sdk", "report usage， postData:" + postData);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String response = HttpsPoster.postForm(apiUrl, postData, 10, 10);
					try {
						JSONObject json = new JSONObject(response);
						if (1 == json.getInt("status")) {
							int userSet = json.getInt("forbidden");
							JSONArray connArray = json.getJSONArray("connect");
							// The loop stops at the first "hid" entry. If no entry is "hid", an
							// earlier stored gamesir_supportHID value is left as it is.
							for (int i = 0; i < connArray.length(); i++) {
								String connItem = connArray.getString(i);
								if ("hid".equals(connItem)) {
									FloatWindowConfig.setKeyMapEnabled(true);
									sp.edit().putBoolean("gamesir_supportHID", true).commit();
									break;
								}
							}

							// Each edit commits on its own. A missing key throws partway through,
							// leaving the earlier writes saved and the later ones skipped.
							sp.edit().putInt("gamesir_forbidden", userSet).commit();
							// Assigned from the worker thread, so dispatch calls made after the
							// response see the server's mode.
							packageNameSupprotMode = userSet;

							sp.edit().putBoolean("gamesir_isFirst", false).commit();
							sp.edit().putLong("gamesir_lastTime", System.currentTimeMillis()).commit();

							// This list replaces the built-in one that CheckIsGamesir uses as its
							// default.
							sp.edit().putString("gamesir_gamesirlist", json.getJSONArray("gamesirList").toString())
									.commit();

							int limitReconnect = json.getInt("limit_reconnect");
							sp.edit().putInt("GAMESIR_CHECK_LIMIT", limitReconnect).commit();
						}
						BluetoothLogger.log(SdkEnvironment.logTag, "response = " + response);
					} catch (Exception e) {
						e.printStackTrace();
						BluetoothLogger.log(SdkEnvironment.logTag, e.toString());
					}
				}
			}).start();
		}

	}

	@SuppressLint("NewApi")
	public boolean CheckIsGamesir(InputEvent event, InputDeviceInfo mdInfo) {
		try {

			BluetoothLogger.log(SdkEnvironment.logTag, "dispatchKeyEvent CheckIsGamesir");
			int deviceChecked;
			if (deviceCheckResults.get(event.getDeviceId()) == 0) {
				BluetoothLogger.log(SdkEnvironment.logTag, "deviceChecked  == 0");
				String name = "";
				if (event.getDevice() != null)
					name = event.getDevice().getName();
				else if (mdInfo != null)
					name = mdInfo.name;
				
				// The excluded-name returns are not cached, so these devices are checked again on
				// every event.
				if(!TextUtils.isEmpty(name) && name.toLowerCase().contains("virtual")){
					return false;
				}
				else if(!TextUtils.isEmpty(name) && (name.toLowerCase().contains("feizhi") || name.toLowerCase().contains("newgame"))){
					return  false;
				}
				else if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("gamesir")) {
					deviceChecked = 1;
					deviceCheckResults.put(event.getDeviceId(), deviceChecked);
					return true;
				}
				else {
					int productId = 0;
					int deviceId = 0;
					
					BluetoothLogger.log(SdkEnvironment.logTag,"CheckIsGamesir  name = "+name);
					

					String cutDeviceName = extractGamesirName(name);
					BluetoothLogger.log(SdkEnvironment.logTag, "CheckIsGamesir  cutDeviceName = " + cutDeviceName);

					// Below API 19 the vendor and product ids are taken from InputDeviceScanner's
					// joystick list by trimmed-name match. Despite its name, deviceId holds the
					// vendor id.
					if (android.os.Build.VERSION.SDK_INT < 19) {

						InputDeviceScanner inputDeviceScanner = new InputDeviceScanner();
						for (com.xj.gamesir.sdk.bluetooth.InputDeviceInfo deviceInfo : inputDeviceScanner.getJoystickDevices()) {
							String tmpName = deviceInfo.getName();
							tmpName = tmpName.trim();
							if (name.trim().equals(tmpName)) {
								productId = deviceInfo.getProductId();
								deviceId = deviceInfo.getVendorId();
								BluetoothLogger.log(SdkEnvironment.logTag,"CheckIsGamesir get pid = "+productId );
								break;
							}
						}
					} else {
						// With neither a device nor mdInfo, both ids stay 0 and are formatted as
						// "0000".
						if (event.getDevice() != null) {
							productId = event.getDevice().getProductId();
							deviceId = event.getDevice().getVendorId();
						} else if (mdInfo != null) {
							productId = mdInfo.productId;
							deviceId = mdInfo.vendorId;
						}
						BluetoothLogger.log(SdkEnvironment.logTag,"pid:" + productId + " vid:" + deviceId);
					}

					final SharedPreferences sp = mContext.getSharedPreferences("gamesir_config",
							Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
					// Built-in device list, used only when fetchRemoteConfig has not stored one
					// under gamesir_gamesirlist.
					final String constList = "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},"
							+ "{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},"
							+ "{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},"
							+ "{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},"
							+ "{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},"
							+ "{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},"
							+ "{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},"
							+ "{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},"
							+ "{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},"
							+ "{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},"
							+ "{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"}," 
							+ "{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]";

					// 外设列表，每项包含 driveName、keyName、vid、pid
					String gamesirList = sp.getString("gamesir_gamesirlist", constList);
					BluetoothLogger.log(SdkEnvironment.logTag,"CheckIsGamesir  gamesirList = " + gamesirList);

					try {
						JSONArray gamesirArray = new JSONArray(gamesirList);
						boolean bExist = false;
						int i = 0;

						// First pass: an exact name match ignoring case. A hit caches 1 and
						// returns without the id comparison.
						for (i = 0; i < gamesirArray.length(); ++i) {
							JSONObject gamesirItem = gamesirArray.getJSONObject(i);
							String driveName = gamesirItem.getString("driveName");
							if (name.equalsIgnoreCase(driveName)) {
								BluetoothLogger.log(SdkEnvironment.logTag,"CheckIsGamesir same driveName = " + name);
								bExist = true;
								break;
							}
						}
						deviceChecked = -1;
						if (bExist) {

							deviceChecked = 1;
							deviceCheckResults.put(event.getDeviceId(), deviceChecked);
							return true;
						}

						BluetoothLogger.log(SdkEnvironment.logTag,"pid:" + productId + " vid:" + deviceId);

						// Second pass: an entry matches only when both its pid and its vid equal
						// the device's ids.
						for (i = 0; i < gamesirArray.length(); ++i) {
							JSONObject gamesirItem = gamesirArray.getJSONObject(i);
							String keyCode = gamesirItem.getString("pid");
							String mHexStr = String.format("%04x", productId);
							// The ids are formatted as four hex digits, so productId 0x046d becomes
							// "046d", and compared for equality with the list's four-digit value.
							if (keyCode.equalsIgnoreCase(mHexStr)) {
								keyCode = gamesirItem.getString("vid");
								mHexStr = String.format("%04x", deviceId);
								if (keyCode.equalsIgnoreCase(mHexStr)) {
									BluetoothLogger.log(SdkEnvironment.logTag,"CheckIsGamesir same pid = " + gamesirItem.getString("pid"));
									bExist = true;
									break;
								}
							}
						}
						
						if (bExist) {
							deviceChecked = 1;
							deviceCheckResults.put(event.getDeviceId(), deviceChecked);
							return true;
						} else {
							deviceChecked = -1;
							deviceCheckResults.put(event.getDeviceId(), deviceChecked);
							return false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						BluetoothLogger.log(SdkEnvironment.logTag, "CheckIsGamesir  JSONException = " + e.toString());
						deviceChecked = -1;
						deviceCheckResults.put(event.getDeviceId(), deviceChecked);
						return false;
					}
				}
			} else {
				// A cached value: 1 returns true and -1 returns false.
				deviceChecked = deviceCheckResults.get(event.getDeviceId());
			}

			if (1 == deviceChecked) {
				BluetoothLogger.log(SdkEnvironment.logTag, "deviceChecked  == 1 ");
				return true;
			} else if (-1 == deviceChecked) {

				BluetoothLogger.log(SdkEnvironment.logTag, "deviceChecked  == -1 ");
				return false;
			} else {
				return false;
			}
		} catch (Exception e) {

			BluetoothLogger.log(SdkEnvironment.logTag, "CheckIsGamesir:" + e.toString());
			return false;
		}

	}

	/**
	 * Returns whether the key is consumed. Back, menu and volume keys return false in modes 1 and
	 * 2. In mode 2 other keys from a rejected device return true with no callback. Accepted
	 * devices, and every key in mode 0, get handleKeyEvent's result, which is false for keys it
	 * does not map.
	 */
	public boolean dispatchKeyEvent(KeyEvent event, InputDeviceInfo mdInfo) {
		if (!settingsLoaded)
			initSupportMode();
		if (isDebug && keyDebugLogged) {
			BluetoothLogger.log(SdkEnvironment.logTag,"dispatchKeyEvent packageNameSupprotMode = " + packageNameSupprotMode);
			SdkEnvironment.logCallStack();
			keyDebugLogged = false;
		}
		boolean handled = true;
		if (packageNameSupprotMode == 0)// 无屏蔽
		{
			handled = handleKeyEvent(event);
		} else if (1 == packageNameSupprotMode) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {

				return false;

			} else {
				handled = true;
			}
		} else if (2 == packageNameSupprotMode)
		{
			if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU
					&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN
					&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP) {

				if (!CheckIsGamesir(event, mdInfo)) {
					return true;
				}

				handled = handleKeyEvent(event);

			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Assigns 1 to the shared static mode before branching, so this overload always takes the
	 * mode-1 branch. Later calls of the mdInfo overloads also see mode 1 until a remote response
	 * or a new construction assigns the mode again.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!settingsLoaded)
			initSupportMode();
		if (isDebug && keyDebugLogged) {
			BluetoothLogger.log(SdkEnvironment.logTag,"dispatchKeyEvent packageNameSupprotMode = " + packageNameSupprotMode);
			SdkEnvironment.logCallStack();
			keyDebugLogged = false;
		}
		boolean handled = true;
		// 固定使用模式1
		packageNameSupprotMode = 1;
		BluetoothLogger.log(SdkEnvironment.logTag,"dispatchKeyEvent packageNameSupprotMode:" + packageNameSupprotMode);
		if (packageNameSupprotMode == 0)// 无屏蔽
		{
			handled = handleKeyEvent(event);
		} else if (1 == packageNameSupprotMode) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				return false;
			} else {
				handled = true;
			}
		} else if (2 == packageNameSupprotMode)
		{
			
			if(event.getDevice()!=null){
				String deviceName =  event.getDevice().getName();
				if(!TextUtils.isEmpty(deviceName) && deviceName.toLowerCase().contains("virtual")){
					BluetoothLogger.log(SdkEnvironment.logTag,"Virtual device event");
					return false;
				}
			}
			
			
			if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU
					&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN
					&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP) {

				if (!CheckIsGamesir(event, null)) {
					BluetoothLogger.log(SdkEnvironment.logTag,"dispatchKeyEvent is not gamesir keycode");
					return true;
				}
				BluetoothLogger.log(SdkEnvironment.logTag,"dispatchKeyEvent is gamesir keycode");
				handled = handleKeyEvent(event);

			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Returns false for hover and scroll actions and true for every other motion event, without
	 * sending any axis callback.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event, InputDeviceInfo mdInfo) {
		if (!settingsLoaded)
			initSupportMode();
		if (isDebug && motionDebugLogged) {
			BluetoothLogger.log(SdkEnvironment.logTag,"dispatchGenericMotionEvent packageNameSupprotMode = " + packageNameSupprotMode);
			SdkEnvironment.logCallStack();
			motionDebugLogged = false;
		}
		if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
				|| event.getAction() == MotionEvent.ACTION_HOVER_MOVE
				|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
				|| event.getAction() == MotionEvent.ACTION_SCROLL)
			return false;
		return true;
	}

	/**
	 * Like dispatchKeyEvent without mdInfo, this forces mode 1, so after the hover and scroll
	 * check it returns true and no axis event is reported.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if (!settingsLoaded)
			initSupportMode();
		if (isDebug && motionDebugLogged) {
			BluetoothLogger.log(SdkEnvironment.logTag,"dispatchGenericMotionEvent packageNameSupprotMode = " + packageNameSupprotMode);
			SdkEnvironment.logCallStack();
			motionDebugLogged = false;
		}
		boolean handled = true;
		if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
				|| event.getAction() == MotionEvent.ACTION_HOVER_MOVE
				|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
				|| event.getAction() == MotionEvent.ACTION_SCROLL)
			return false;

		// 固定使用模式1
		packageNameSupprotMode = 1;
		if (packageNameSupprotMode == 0)// 无屏蔽
		{
			handled = handleAxisEvent(event);
		} else if (1 == packageNameSupprotMode) {
			// 摇杆事件不上报
			handled = true;
		} else if (2 == packageNameSupprotMode)
		{
			if (!CheckIsGamesir(event, null)) {
				return true;
			}
			handled = handleAxisEvent(event);
		}
		return handled;
	}

	/** Hid模式已开启 */
	private boolean isHidModeEnabled() {
		int modeCompare = connectModeMask & bothModesFlag;
		if (modeCompare == bothModesFlag)
			return true;
		if (modeCompare == hidModeFlag)
			return true;

		return false;
	}

	/** SPP模式已开启 */
	private boolean isSppModeEnabled() {
		int modeCompare = connectModeMask & bothModesFlag;
		if (modeCompare == bothModesFlag)
			return true;
		if (modeCompare == sppModeFlag)
			return true;

		return false;
	}

	/** 当前是否支持HID和SPP共用 */
	private boolean isBothModesEnabled() {
		int modeCompare = connectModeMask & bothModesFlag;
		if (modeCompare == bothModesFlag)
			return true;

		return false;
	}

	/**
	 * 注册组合按键。
	 */
	public boolean registerCompositeButtons(GamePadIndex gpIndex, String compositeName, GamesirButton... buttons) {
		if (compositeButtonMap.get(gpIndex.value()) == null) {
			SparseArray<String> sparseArray = new SparseArray<>();
			compositeButtonMap.put(gpIndex.value(), sparseArray);
		}

		if (null != compositeName && compositeButtonMap.get(gpIndex.value()) != null) {
			if (compositeButtonMap.get(gpIndex.value()).indexOfValue(compositeName) < 0) {
				int buttonKey = 0;
				for (GamesirButton button : buttons) {
					buttonKey |= (button.value());
				}
				compositeButtonMap.get(gpIndex.value()).put(buttonKey, compositeName);
				codeReceiverHelper.setCompositeNames(compositeButtonMap);
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册组合按键。
	 */
	public boolean registerCompositeButtons(String compositeName, GamesirButton... buttons) {
		for (int i = 1; i <= maxSupportGamepadNumber; i++) {
			if (compositeButtonMap.get(i) == null) {
				SparseArray<String> sparseArray = new SparseArray<>();
				compositeButtonMap.put(i, sparseArray);
			}

			if (null != compositeName && compositeButtonMap.get(i) != null) {
				if (compositeButtonMap.get(i).indexOfValue(compositeName) < 0) {
					int buttonKey = 0;
					for (GamesirButton button : buttons) {
						buttonKey |= (button.value());
					}
					compositeButtonMap.get(i).put(buttonKey, compositeName);
					codeReceiverHelper.setCompositeNames(compositeButtonMap);
					if (i == maxSupportGamepadNumber) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 修改组合按键。
	 */
	public boolean modifyCompositeButtons(GamePadIndex gpIndex, String compositeName, GamesirButton... buttons) {
		if (null != compositeName && compositeButtonMap.get(gpIndex.value()) != null) {
			int index = compositeButtonMap.get(gpIndex.value()).indexOfValue(compositeName);
			if (index >= 0) {
				int buttonKey = 0;
				for (GamesirButton button : buttons) {
					buttonKey |= (button.value());
				}
				compositeButtonMap.get(gpIndex.value()).removeAt(index);
				compositeButtonMap.get(gpIndex.value()).put(buttonKey, compositeName);
				codeReceiverHelper.setCompositeNames(compositeButtonMap);
				return true;
			}
		}
		return false;
	}

	/**
	 * 注销组合按键。
	 */
	public void unregisterCompositeButtons(GamePadIndex gpIndex, String compositeName) {
		if (null != compositeName && compositeButtonMap.get(gpIndex.value()) != null) {
			int index = compositeButtonMap.get(gpIndex.value()).indexOfValue(compositeName);
			if (index >= 0) {
				compositeButtonMap.get(gpIndex.value()).removeAt(index);
				codeReceiverHelper.setCompositeNames(compositeButtonMap);
			}
		}
	}

	/**
	 * Reports one gamepad button. Any action other than ACTION_DOWN updates the held state as a
	 * release. A composite event is sent before the plain button event, and the method always
	 * returns true.
	 */
	private boolean handleButtonEvent(GamesirButton keyCode, KeyEvent event) {
		ButtonEvent buttonEvent = new ButtonEvent();
		buttonEvent.setAction(event.getAction());
		buttonEvent.setKeyCode(keyCode.value());
		// The pad index from GamesirIndex is the key used by buttonStates and compositeButtonMap
		// in onKeyDown and onKeyUp.
		buttonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
		buttonEvent.setKeyEvent(event);
		if (isDebug)
			BluetoothLogger.log(SdkEnvironment.logTag,"handleKeyEventCallback  code:" + buttonEvent.getKeyCode() + ", action:" + buttonEvent.getAction());

		// KeyEvent.ACTION_DOWN and MotionEvent.ACTION_DOWN are both 0, so this is the key-down
		// test. For example, with A|B registered, pressing A then B gives the held mask A|B, which
		// matches and sends a composite DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			String compositeName = onKeyDown(GamesirIndex.getGamapadIndex(event.getDeviceId()), keyCode);
			if (null != compositeName) {
				CompositeButtonEvent compositeEvent = new CompositeButtonEvent();
				compositeEvent.setCompositeName(compositeName);
				compositeEvent.setEventTime(event.getEventTime());
				compositeEvent.setAction(MotionEvent.ACTION_DOWN);
				compositeEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
				eventListener.onGamesirCompositeButtonEvent(compositeEvent);
			}
		} else {
			// When A is then released, onKeyUp looks up the mask from before the release, still
			// A|B, so a composite UP is sent.
			String compositeName = onKeyUp(GamesirIndex.getGamapadIndex(event.getDeviceId()), keyCode);
			if (null != compositeName) {
				CompositeButtonEvent compositeEvent = new CompositeButtonEvent();
				compositeEvent.setCompositeName(compositeName);
				compositeEvent.setEventTime(event.getEventTime());
				compositeEvent.setAction(MotionEvent.ACTION_UP);
				compositeEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
				eventListener.onGamesirCompositeButtonEvent(compositeEvent);
			}
		}

		// 自定义手柄按键映射
		if (!enableKeyCustMap) {
			eventListener.onGamesirButtonEvent(buttonEvent);
		} else {
			CodeReceiverHelper.dispatchMappedButton(buttonEvent, true, eventListener);
		}

		return true;
	}

	/**
	 * 18 key codes are mapped: the face buttons, shoulders, triggers, stick clicks, start, select
	 * and the four d-pad directions. Any other code returns false with no callback.
	 */
	private boolean handleKeyEvent(KeyEvent e) {
		boolean isHandled = false;
		switch (e.getKeyCode()) {
		case KeyEvent.KEYCODE_BUTTON_A:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_A, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_B, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_C:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_C, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_X, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_Y, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_Z, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_L1, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_R1, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_L2, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_R2, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_THUMBL, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_THUMBR, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_START, e);
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_SELECT, e);
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_UP, e);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_DOWN, e);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_LEFT, e);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			isHandled = handleButtonEvent(GamesirButton.BUTTON_RIGHT, e);
			break;
		default:
			break;

		}
		return isHandled;
	}

	/**
	 * Builds one AxisEvent and reports it once on every path, either to the listener or, when key
	 * mapping is on, to CodeReceiverHelper. It returns true only in the HID-only hat case, or for
	 * left-stick movement while axis_key_event is false.
	 */
	private boolean handleAxisEvent(MotionEvent e) {
		boolean bHandled = false;

		AxisEvent axisEvent = new AxisEvent();
		axisEvent.setEventTime(e.getEventTime());
		axisEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(e.getDeviceId()));

		// Values within ±0.004 are zeroed as a dead zone: an X of 0.003 is sent as 0.0, while -0.5
		// is kept.
		if (Math.abs(e.getAxisValue(MotionEvent.AXIS_X)) > 0.004f) {
			axisEvent.setLeft3DX(e.getAxisValue(MotionEvent.AXIS_X));
		} else
			axisEvent.setLeft3DX(0.0f);
		if (Math.abs(e.getAxisValue(MotionEvent.AXIS_Y)) > 0.004f) {
			axisEvent.setLeft3DY(e.getAxisValue(MotionEvent.AXIS_Y));
		} else {
			axisEvent.setLeft3DY(0.0f);
		}
		// Right stick
		if (Math.abs(e.getAxisValue(MotionEvent.AXIS_Z)) > 0.004f) {
			axisEvent.setRight3DZ(e.getAxisValue(MotionEvent.AXIS_Z));
		} else {
			axisEvent.setRight3DZ(0.0f);
		}
		if (Math.abs(e.getAxisValue(MotionEvent.AXIS_RZ)) > 0.004f) {
			axisEvent.setRight3DRZ(e.getAxisValue(MotionEvent.AXIS_RZ));
		} else {
			axisEvent.setRight3DRZ(0.0f);
		}
		// Triggers(L2,R2)
		float mLtrigger = e.getAxisValue(MotionEvent.AXIS_BRAKE);
		if (mLtrigger == 0.0f)
			mLtrigger = e.getAxisValue(MotionEvent.AXIS_LTRIGGER);
		float mrTriger = e.getAxisValue(MotionEvent.AXIS_GAS);
		if (mrTriger == 0.0f)
			mrTriger = e.getAxisValue(MotionEvent.AXIS_THROTTLE);
		if (mrTriger == 0.0f)
			mrTriger = e.getAxisValue(MotionEvent.AXIS_RTRIGGER);
		axisEvent.setL2(mLtrigger);
		axisEvent.setR2(mrTriger);

		axisEvent.setMontionEvent(e);
		// A non-zero hat takes priority over stick movement when choosing the branch. With both
		// modes on, or neither, the hat values are passed through. HID-only also passes them and
		// marks the event handled, and SPP-only sends the hats as 0.
		if (e.getAxisValue(MotionEvent.AXIS_HAT_X) != 0 || e.getAxisValue(MotionEvent.AXIS_HAT_Y) != 0) {
			if (isBothModesEnabled()) {
				// 当前是否支持HID和SPP共用
				axisEvent.setHatX(e.getAxisValue(MotionEvent.AXIS_HAT_X));
				axisEvent.setHatY(e.getAxisValue(MotionEvent.AXIS_HAT_Y));

				// 自定义手柄按键映射
				if (!enableKeyCustMap) {
					eventListener.onGamesirAxisEvent(axisEvent);
				} else {
					CodeReceiverHelper.dispatchAxisAsKeys(axisEvent, eventListener);
				}
			} else
			{
				if (isHidModeEnabled() && !isBothModesEnabled()) {
					axisEvent.setHatX(e.getAxisValue(MotionEvent.AXIS_HAT_X));
					axisEvent.setHatY(e.getAxisValue(MotionEvent.AXIS_HAT_Y));

					// 自定义手柄按键映射
					if (!enableKeyCustMap) {
						eventListener.onGamesirAxisEvent(axisEvent);
					} else {
						CodeReceiverHelper.dispatchAxisAsKeys(axisEvent, eventListener);
					}
					bHandled = true;
				} else if (isSppModeEnabled() && !isBothModesEnabled()) {
					// 仅SPP模式时不上报方向键
					axisEvent.setHatX(0);
					axisEvent.setHatY(0);

					// 自定义手柄按键映射
					if (!enableKeyCustMap) {
						eventListener.onGamesirAxisEvent(axisEvent);
					} else {
						CodeReceiverHelper.dispatchAxisAsKeys(axisEvent, eventListener);
					}
				} else {
					axisEvent.setHatX(e.getAxisValue(MotionEvent.AXIS_HAT_X));
					axisEvent.setHatY(e.getAxisValue(MotionEvent.AXIS_HAT_Y));

					// 自定义手柄按键映射
					if (!enableKeyCustMap) {
						eventListener.onGamesirAxisEvent(axisEvent);
					} else {
						CodeReceiverHelper.dispatchAxisAsKeys(axisEvent, eventListener);
					}
				}
			}
		}
		else if (Math.abs(e.getAxisValue(MotionEvent.AXIS_X)) > 0.004f
				|| Math.abs(e.getAxisValue(MotionEvent.AXIS_Y)) > 0.004f) {
			if (!enableKeyCustMap) {
				eventListener.onGamesirAxisEvent(axisEvent);
			} else {
				CodeReceiverHelper.dispatchAxisAsKeys(axisEvent, eventListener);
			}

			// Left-stick movement is reported, and the result depends only on axis_key_event.
			bHandled = !axis_key_event;
		} else {
			if (!enableKeyCustMap) {
				eventListener.onGamesirAxisEvent(axisEvent);
			} else {
				CodeReceiverHelper.dispatchAxisAsKeys(axisEvent, eventListener);
			}
		}

		return bHandled;
	}

	/**
	 * Adds the button to the pad's held mask and returns the composite name registered for exactly
	 * that mask, or null. Pad indexes share slots modulo 4, so indexes 1 and 5 both use slot 0.
	 */
	public String onKeyDown(int gamePadIndex, GamesirButton keycode) {
		buttonStates[(gamePadIndex - 1) % 4] |= keycode.value();
		if (compositeButtonMap.get(gamePadIndex) != null)
			return compositeButtonMap.get(gamePadIndex).get(buttonStates[(gamePadIndex - 1) % 4]);
		else
			return null;
	}

	public String onKeyUp(int gamePadIndex, GamesirButton keycode) {
		if (compositeButtonMap.get(gamePadIndex) != null) {
			// The clone keeps the mask from before the release, so the composite lookup uses the
			// full combination while the live slot loses the button.
			int[] tmp = buttonStates.clone();
			buttonStates[(gamePadIndex - 1) % 4] &= ~keycode.value();
			return compositeButtonMap.get(gamePadIndex).get(tmp[(gamePadIndex - 1) % 4]);
		} else {
			buttonStates[(gamePadIndex - 1) % 4] &= ~keycode.value();
			return null;
		}
	}

	/**
	 * Sends state 1 to the listener with no device and sets the status line.
	 */
	@Override
	public void onSearchStart() {
		BluetoothLogger.logDebug(SdkEnvironment.logTag, "InputInterceptor-->onSearchStart");
		FloatWindowManager.setLine3("搜索设备开始...");

		StateEvent stateEvent = new StateEvent();
		stateEvent.setState(1);
		stateEvent.setFoundDevice(null);
		eventListener.onGamesirStateEvent(stateEvent);
	}

	/**
	 * Sends state 2 to the listener with no device.
	 */
	@Override
	public void onSearchOver() {
		BluetoothLogger.logDebug(SdkEnvironment.logTag, "InputInterceptor-->onSearchOver ");

		FloatWindowManager.setLine3("搜索设备结束...");

		StateEvent stateEvent = new StateEvent();
		stateEvent.setState(2);
		stateEvent.setFoundDevice(null);
		eventListener.onGamesirStateEvent(stateEvent);
	}

	/**
	 * Only names accepted by SdkEnvironment.isGamesirName are handled. An unpaired device starts
	 * system pairing, and an already bonded one goes straight to onBondedSuccess; other bond
	 * states only update the status line.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice bluetoothdevice) {

		BluetoothLogger.log(SdkEnvironment.logTag,"InputInterceptor onDeviceFound " + bluetoothdevice.getName() + "  bondState = "+ bluetoothdevice.getBondState());

		if (SdkEnvironment.isGamesirName(bluetoothdevice.getName())) {
			FloatWindowManager.setLine3("发现设备 " + bluetoothdevice.getName());
			if (BluetoothDevice.BOND_NONE == bluetoothdevice.getBondState()) {
				BluetoothLogger.log(SdkEnvironment.logTag, "InputInterceptor onDeviceFound --> hidConncetUtil.pair");
				FloatWindowManager.setLine3(bluetoothdevice.getName() + " 正在绑定...");
				
				//触发系统 配对
				hidConnectUtil.pair(bluetoothdevice);

			} else if (BluetoothDevice.BOND_BONDED == bluetoothdevice.getBondState()) {
				BluetoothLogger.log(SdkEnvironment.logTag, "InputInterceptor onDeviceFound --> onBonded(bluetoothdevice)");
				FloatWindowManager.setLine3(bluetoothdevice.getName() + " 绑定成功" );
				onBondedSuccess(bluetoothdevice);
			}

		}

	}

	/**
	 * Sends state 4 with the found device. It then connects over SPP if BluetoothInstance reports
	 * SPP as the connection type, and over HID otherwise.
	 */
	@Override
	public void onBondedSuccess(BluetoothDevice bluetoothdevice) {
		BluetoothLogger.log(SdkEnvironment.logTag, "InputInterceptor-->onBondedSuccess  " + bluetoothdevice.getName());
		if (SdkEnvironment.isGamesirName(bluetoothdevice.getName())) {
			StateEvent stateEvent = new StateEvent();
			stateEvent.setState(4);
			stateEvent.setFoundDevice(new FoundDevice(bluetoothdevice.getName(), bluetoothdevice));
			eventListener.onGamesirStateEvent(stateEvent);
			if (BluetoothInstance.getInstance().isConnSPP()) {// SPP
				BluetoothInstance.getInstance().startServiceConnectToSPP(mContext, stateEvent.getFoundDevice());
			} else {
				BluetoothInstance.getInstance().connectToHid(mContext, stateEvent.getFoundDevice());
			}
		}
	}

	@Override
	public void onBondedFaild(BluetoothDevice bluetoothdevice) {
		BluetoothLogger.logDebug(SdkEnvironment.logTag, "InputInterceptor-->onBondedFaild  " + bluetoothdevice.getName());
		if (SdkEnvironment.isGamesirName(bluetoothdevice.getName())) {
			FloatWindowManager.setLine3(bluetoothdevice.getName() + " 绑定失败" );
		}
	}

	@Override
	public void onUnBonded(BluetoothDevice bluetoothdevice) {
		BluetoothLogger.logDebug(SdkEnvironment.logTag, "InputInterceptor-->onUnBonded   " + bluetoothdevice.getName());
		if(SdkEnvironment.isGamesirName(bluetoothdevice.getName()))
		{
			FloatWindowManager.setLine3(bluetoothdevice.getName() + " 解绑成功");
		}
	}

	/**
	 * Marks HID connected in both the window manager and the static flag. It labels the first
	 * window line as disconnect, sends state 7 and posts a usage report with the HID model string.
	 */
	@Override
	public void onHidConnected(BluetoothDevice bluetoothdevice) {
		BluetoothLogger.log(SdkEnvironment.logTag, "InputInterceptor-->onHidConnected STATE_HID_CONNECTED ");
		BluetoothLogger.logMessage("onHidConnected name:"+bluetoothdevice.getName()+",mac:"+bluetoothdevice.getAddress()+",others:"+bluetoothdevice.getType());
		if (SdkEnvironment.isGamesirName(bluetoothdevice.getName())) {
			FloatWindowManager.hidConnected = true;
			FloatWindowManager.deviceName = bluetoothdevice.getName();
			FloatWindowManager.setLine1("断开");
			FloatWindowManager.setLine3( bluetoothdevice.getName() + " HID模式连接成功");
			FloatWindowManager.refreshSmallWindow();
			gamesirHidConnected = true;

			StateEvent event = new StateEvent();
			event.setState(7);
			eventListener.onGamesirStateEvent(event);

			BluetoothLogger.logMessage("onHidConnected hid connect dev  " + bluetoothdevice.getName() + bluetoothdevice.getAddress());
			report_usage(bluetoothdevice.getName(), Build.MODEL, HID_CONNECT_MODEL);
		}

	}

	/**
	 * Reverses onHidConnected and sends state 8; the device name stays set to the disconnected
	 * device.
	 */
	@Override
	public void onHidDisConnected(BluetoothDevice bluetoothdevice) {
		BluetoothLogger.logDebug(SdkEnvironment.logTag, "InputInterceptor-->onHidDisConnected STATE_HID_DISCONNECTED ");
		if (SdkEnvironment.isGamesirName(bluetoothdevice.getName())) {
			FloatWindowManager.setLine3( bluetoothdevice.getName() + " HID模式断开连接" );
			FloatWindowManager.hidConnected = false;
			FloatWindowManager.deviceName = bluetoothdevice.getName();
			FloatWindowManager.setLine1("连接");
			FloatWindowManager.refreshSmallWindow();
			gamesirHidConnected = false;
			StateEvent event = new StateEvent();
			event.setState(8);
			eventListener.onGamesirStateEvent(event);
		}
	}

	/**
	 * The SPP counterpart, using the second window line, state 9 and the SPP model string in the
	 * usage report.
	 */
	@Override
	public void onSPPConnected(BluetoothDevice bluetoothdevice) {
		BluetoothLogger.log(SdkEnvironment.logTag, "6--> InputInterceptor-->onSPPConnected");
		if (SdkEnvironment.isGamesirName(bluetoothdevice.getName())) {
			FloatWindowManager.setLine3( bluetoothdevice.getName() + " SPP模式连接成功");
			FloatWindowManager.sppConnected = true;
			FloatWindowManager.deviceName = bluetoothdevice.getName();
			FloatWindowManager.setLine2("断开");
			FloatWindowManager.refreshSmallWindow();
			gamesirSppConnected = true;
			StateEvent event = new StateEvent();
			event.setState(9);
			eventListener.onGamesirStateEvent(event);

			report_usage(bluetoothdevice.getName(), Build.MODEL, SPP_CONNECT_MODEL);
		}
	}

	/**
	 * Reverses onSPPConnected and sends state 10.
	 */
	@Override
	public void onSPPDisConnected(BluetoothDevice bluetoothdevice) {
		BluetoothLogger.logDebug(SdkEnvironment.logTag, "dis--> 7--> InputInterceptor-->onSPPDisConnected");
		if (SdkEnvironment.isGamesirName(bluetoothdevice.getName())) {
			FloatWindowManager.setLine3( bluetoothdevice.getName() + " SPP模式断开连接");
			FloatWindowManager.sppConnected = false;
			FloatWindowManager.deviceName = bluetoothdevice.getName();
			FloatWindowManager.setLine2("连接");
			FloatWindowManager.refreshSmallWindow();
			gamesirSppConnected = false;
			StateEvent event = new StateEvent();
			event.setState(10);
			eventListener.onGamesirStateEvent(event);
		}
	}

	/**
	 * Forwards the pad index, strength and time arguments unchanged to the shared
	 * BluetoothInstance.
	 */
	public void Vibrate(int index,int strong,int time) {
		Log.e("hys", "Vibrate");
		BluetoothInstance.getInstance().Vibrate(index,strong,time);
	}

	/**
	 * 控制手柄的灯闪烁
	 */
	public void ControlLED(int begin_end,boolean IsFlicker){
		Log.e("hys", "ControlLED");
		BluetoothInstance.getInstance().ControlLED(begin_end,IsFlicker);
	}

}
