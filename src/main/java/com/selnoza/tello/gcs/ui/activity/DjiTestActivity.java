/*
 * A debug screen whose buttons each send one command through the application's cmdSendManager.
 * handleEvent reads incoming packets from event-bus events and shows their data in text views, a
 * toast, a dialog or the log. The IMU button starts ImuPoller, which requests status every 100 ms.
 * Polling stops when updateImuStatus sees all six direction bits set, when a packet with command 8
 * arrives, or in onDestroy. Error-log packets reach the dialog only after the error-tips button
 * arms the showDialog flag. AppState.debugTestMode is true while the screen exists.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.net.ApiClient;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.common.utils.TimeUtils;
import com.selnoza.tello.common.widgets.dialog.MaterialDialogBuilderL;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.community.bean.ZOFileTransfer;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.cmd.FileTransferHandler;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DjiTestActivity  extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.bt_send_cmd_store)
    Button btSendCmdStore;
    @Bind(R.id.bt_wifi_info)
    Button btWifiInfo;
    private Button button1;
    private TextView tv1;
    private TextView tv2;
    private EditText editText;
    private MaterialDialog dialog;
    private LoopThread poller;

    /**
     * Error strings for the dialog, newest first, each prefixed with its receive time. The list is
     * cleared when the user picks an item.
     */
    private List<String> dialogList = new ArrayList<>();
    /**
     * Set by the error-tips button and cleared when an item in the dialog is picked. While false,
     * incoming error logs are logged but not shown.
     */
    private boolean showDialog = false;
    /**
     * Read from preferences under key GDR (default true) and used here only for the mode button's
     * label.
     */
    private boolean gdrMode;

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(EventCenter event) {
        // Event 230 carries a SocketPacketEntity whose cmdId decides how resp.data is shown. All
        // other event codes are ignored.
        switch (event.getEventCode()) {
           case 230:{
                SocketPacketEntity resp = (SocketPacketEntity) event.getData();
                switch (resp.cmdId) {
                    // Command 8 ends the IMU polling started by the IMU button.
                    case 8:
                        stopPoller();
                        break;
                    case 27:{
                        // The byte widens as signed, so 0xC8 is shown as -56.
                        byte b = resp.data[0];
                        btWifiInfo.setText("wifi天线:" + (int) b);
                        break;
                    }
                    // PHOTO_2_VIDEO
                    case 49:
                        // A first byte of 0 is logged as success; any other value is logged as
                        // failure.
                        if (resp.data[0] == 0) {
                            LogUtils.print("dji,PHOTO_2_VIDEO-success");
                        } else {
                            LogUtils.print("dji,PHOTO_2_VIDEO-fail");
                        }
                        break;
                    // ERROR_LOG
                    case 68:{
                        LogUtils.log("DjiTestActivity","ERROR_LOG data " + ByteUtils2.bytesToHex(resp.data));
                        // Empty or null payloads are skipped. Otherwise the bytes are decoded as
                        // UTF-8 and handed to showDialog, which drops them unless the flag is
                        // armed.
                        if (resp.data != null && resp.data.length > 0) {
                            try {
                                String str = new String(resp.data, "UTF-8");
                                showDialog(str);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    // GET_VERSION_DJI
                    case 69:{
                        LogUtils.log("DjiTestActivity","GET_VERSION_DJI data " + ByteUtils2.bytesToHex(resp.data));
                        // Byte 0 is a status byte. The version text starts at byte 1; copyOfRange
                        // cuts it with bounds 1 and 30 before UTF-8 decoding.
                        if (resp.data[0] == 0) {
                            byte[] data = ByteUtils2.copyOfRange(resp.data, 1, 30);
                            if (data != null && data.length > 0) {
                                try {
                                    String str = new String(data, "UTF-8");
                                    Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            LogUtils.log("DjiTestActivity","GET_VERSION_DJI fail");
                        }
                        break;
                    }
                    case 81:
                        if(tv1!=null){
                            tv1.setText(ByteUtils.toHexString(resp.data));
                        }
                        break;
                    case 90:
                        if (resp.data[0] == 0) {
                        }
                        break;
                    // IMU_STATUS
                    case 91:
                        LogUtils.log("DjiTestActivity","IMU_STATUS data " + ByteUtils2.bytesToHex(resp.data));
                        // Byte 1, the direction bitmask, is processed only when byte 0 is 0.
                        if (resp.data[0] == 0) {
                            byte b = resp.data[1];
                            updateImuStatus(b);
                        }
                        break;
                    // DJI_DEBUG_REVERSAL
                    case 92:
                        LogUtils.log("DjiTestActivity","DJI_DEBUG_REVERSAL data " + ByteUtils2.bytesToHex(resp.data));
                        if(tv_reversal!=null){
                            tv_reversal.setText("result:"+ByteUtils2.bytesToHex(resp.data));
                        }
                        break;
                    case 96:
                        if(tv2!=null){
                            tv2.setText(ByteUtils.toHexString(resp.data));
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.selnoza.tello.R.layout.activity_test);
        ButterKnife.bind(this);
        // Reset to false in onDestroy.
        AppState.debugTestMode = true;
        button1 = (Button) this.findViewById(com.selnoza.tello.R.id.button1);
        // These buttons all share onClick(View). The command-store button is not wired here; the
        // generated binder connects it to onClick().
        button1.setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button2)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button3)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button4)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button5)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button6)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button7)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button8)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.button9)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.reversal1)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.reversal2)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.reversal3)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.reversal4)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.buttonRelease)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.buttonTest)).setOnClickListener(this);
        tv1=(TextView) this.findViewById(com.selnoza.tello.R.id.textView3);
        tv2=(TextView) this.findViewById(com.selnoza.tello.R.id.textView4);
        tv_reversal = (TextView) this.findViewById(R.id.tv_reversal);
        tv_imu = (TextView) this.findViewById(R.id.tv_imu_status);
        editText=(EditText)this.findViewById(com.selnoza.tello.R.id.edittext);
        Button bt_gdr = (Button) this.findViewById(com.selnoza.tello.R.id.GDR);
        bt_gdr.setOnClickListener(this);
        gdrMode = (boolean) SpUtils.get(getApplicationContext(), "GDR", true);
        bt_gdr.setText(gdrMode ? "模式：GDR" : "模式：Ondemandi");
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_upload)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_imu)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_error_tips)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_get_version)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_throw_fly)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_hand_off)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_zhongxin)).setOnClickListener(this);
        ((Button) this.findViewById(com.selnoza.tello.R.id.bt_jiangpingmian)).setOnClickListener(this);

        // The label names the action a click will take: turning storage off while it is on, and on
        // while it is off.
        if (AppState.isCommandLogEnabled) {
            btSendCmdStore.setText("上行指令存储关闭");
        } else {
            btSendCmdStore.setText("上行指令存储打开");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        AppState.debugTestMode = false;
        // The poller is stopped here so no status requests continue after the screen is gone.
        stopPoller();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    TextView tv_reversal;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Buttons 1 to 8 each send one bit as the upgrade acknowledgement value, from 0x01 for
            // button1 up to 0x80 for button8.
            case com.selnoza.tello.R.id.button1:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x01);
                break;
            case com.selnoza.tello.R.id.button2:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x02);
                break;
            case com.selnoza.tello.R.id.button3:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x04);
                break;
            case com.selnoza.tello.R.id.button4:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x08);
                break;
            case com.selnoza.tello.R.id.button5:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x10);
                break;
            case com.selnoza.tello.R.id.button6:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x20);
                break;
            case com.selnoza.tello.R.id.button7:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x40);
                break;
            case com.selnoza.tello.R.id.button8:
                MyApplication.getInstance().cmdSendManager.sendUpgradeAck((byte)0x80);
                break;
            case com.selnoza.tello.R.id.buttonRelease:
                // Replaces ApiClient's static baseUrl for every later request in the process.
                ApiClient.baseUrl="https://flight.example";
                break;
            case com.selnoza.tello.R.id.button9: {
                String os = editText.getText().toString();
                // An empty field sends nothing.
                if (os != null && "".equals(os) == false) {
                    MyApplication.getInstance().cmdSendManager.sendFileHeader(os);
                }
                break;
            }
            case com.selnoza.tello.R.id.bt_throw_fly: {
                MyApplication.getInstance().cmdSendManager.requestSettingsB2();
                break;
            }
            case com.selnoza.tello.R.id.bt_hand_off: {
                MyApplication.getInstance().cmdSendManager.requestSettingsC();
                break;
            }
            // The result view is cleared so the command-92 reply handled in handleEvent fills it.
            // The direction bytes are not in button order: reversal1 → 0, reversal2 → 2, reversal3
            // → 1, reversal4 → 3.
            case com.selnoza.tello.R.id.reversal1:
                tv_reversal.setText("result:");
                MyApplication.getInstance().cmdSendManager.sendFlip(((byte) 0));
                break;
            case com.selnoza.tello.R.id.reversal3:
                tv_reversal.setText("result:");
                MyApplication.getInstance().cmdSendManager.sendFlip(((byte) 1));
                break;
            case com.selnoza.tello.R.id.reversal4:
                tv_reversal.setText("result:");
                MyApplication.getInstance().cmdSendManager.sendFlip(((byte) 3));
                break;
            case com.selnoza.tello.R.id.reversal2:
                tv_reversal.setText("result:");
                MyApplication.getInstance().cmdSendManager.sendFlip(((byte) 2));
                break;
            case com.selnoza.tello.R.id.bt_upload:{
                File imageFile = new File(AppState.uploadPath + "/" + AppState.uploadName);
                // Nothing is sent when the file is missing. The length is cast to int, so a file
                // over Integer.MAX_VALUE bytes sends a wrapped value. After the request, the path
                // and name go to FileTransferHandler for the transfer.
                if (imageFile.exists()) {
                    long length = imageFile.length();
                    MyApplication.getInstance().cmdSendManager.sendFileBlockRequest((int) length, 2);
                    // 准备图片
                    ZOFileTransfer ZOFileTransfer = new ZOFileTransfer();
                    ZOFileTransfer.path = AppState.uploadPath;
                    ZOFileTransfer.name = AppState.uploadName;
                    FileTransferHandler.getInstance().setUploadFile(ZOFileTransfer);
                }

                break;
            }
            case com.selnoza.tello.R.id.bt_error_tips:{
                // This only arms the flag; the dialog opens when the next error-log packet
                // arrives.
                showDialog = true;
                break;
            }
            case com.selnoza.tello.R.id.bt_get_version:{
                MyApplication.getInstance().cmdSendManager.requestFirmwareVersion();
                break;
            }
            case com.selnoza.tello.R.id.bt_imu:{
                MyApplication.getInstance().cmdSendManager.requestVersion();
                // Clears the direction labels from any earlier run, so each calibration reports
                // from scratch.
                sb.setLength(0);
                tv_imu.setText("status");
                startPoller();
                break;
            }
            case com.selnoza.tello.R.id.bt_zhongxin:{
                    MyApplication.getInstance().cmdSendManager.setParamByte(((byte) 0x01));
                break;
            }
            case com.selnoza.tello.R.id.bt_jiangpingmian:{
                    MyApplication.getInstance().cmdSendManager.setParamByte(((byte) 0x02));
                break;
            }
            default:
                break;
        }
    }
    /**
     * Inserts each entry at index 0 so the newest is on top, builds the dialog once, and refreshes
     * its items on every call. Picking any item dismisses the dialog, disarms the flag, clears the
     * list and drops the reference, so the next armed error builds a fresh dialog.
     */
    private void showDialog(String str) {
        if (showDialog) {
            dialogList.add(0,TimeUtils.formatTime(System.currentTimeMillis()) + " " + str);

            if (dialogList.size() != 0) {
                if (dialog == null) {
                    dialog = new MaterialDialogBuilderL(this)
                        .items(dialogList)
                        .contentColor(Color.WHITE)
                        .backgroundColor(Color.BLACK)
                        .itemsGravity(GravityEnum.CENTER)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                dialog.dismiss();
                                showDialog = false;
                                DjiTestActivity.this.dialog = null;
                                dialogList.clear();
                            }
                        })
                        .show();
                }
                dialog.setItems(dialogList.toArray(new String[0]));
                dialog.show();
            }
        }
    }

    /**
     * close only signals the loop, which ends after its current sleep. If close throws, the
     * IOException is printed and the reference is kept.
     */
    private void stopPoller() {
        try {
            if (poller != null) {
                poller.close();
                poller = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.bt_send_cmd_store)
    public void onClick() {
        if (AppState.isCommandLogEnabled) {
            btSendCmdStore.setText("上行指令存储打开");
            AppState.isCommandLogEnabled = false;
        } else {
            btSendCmdStore.setText("上行指令存储关闭");
            AppState.isCommandLogEnabled = true;
        }
    }

    private TextView tv_imu;

    /**
     * Any previous poller is closed first, so repeated presses do not leave several loops
     * requesting status. The new one runs on the cached pool.
     */
    private void startPoller() {
        if (poller != null) {
            try {
                poller.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            poller = null;
        }
        poller = new ImuPoller();
        ThreadPoolManager.getInstance().executeCached(poller);
    }
    /**
     * Direction labels gathered across status packets since the last IMU button press, each
     * appended at most once.
     */
    StringBuilder sb = new StringBuilder();

    /**
     * Bits 0 to 5 mark front, back, right, left, bottom and top. For example, b = 0x05 (000101)
     * sets bits 0 and 2 and appends +前 and then +右, skipping any label already present.
     */
    private void updateImuStatus(byte b) {
        LogUtils.log("DjiTestActivity","IMU_STATUS byte " + ByteUtils2.hexStringToBinary(ByteUtils2.byteToHex(b)));
        int front = (b >> 0) & 1;
        if (front == 1 && !sb.toString().contains("前")) {
            sb.append("+前");
        }

        int back = (b >> 1) & 1;
        if (back == 1 && !sb.toString().contains("后")) {
            sb.append("+后");
        }

        int right = (b >> 2) & 1;
        if (right == 1 && !sb.toString().contains("右")) {
            sb.append("+右");
        }

        int left = (b >> 3) & 1;
        if (left == 1 && !sb.toString().contains("左")) {
            sb.append("+左");
        }

        int bottom = (b >> 4) & 1;
        if (bottom == 1 && !sb.toString().contains("底")) {
            sb.append("+底");
        }

        int top = (b >> 5) & 1;
        if (top == 1 && !sb.toString().contains("顶")) {
            sb.append("+顶");
        }

        tv_imu.setText(sb.toString());

        // The 0x3f mask keeps only the six direction bits, so 0x3f and 0xff (byte -1) both end
        // polling. Bits 6 and 7 never affect the result.
        if ((b & 0x3f) == 0x3f) {
            // 六个方向全部校准完成
            LogUtils.log("DjiTestActivity","IMU_STATUS 校准完成 " + ByteUtils2.hexStringToBinary(ByteUtils2.byteToHex(b)));
            stopPoller();
        }
    }

    /**
     * Runs on a cached pool thread and requests IMU status every 100 ms until close() sets its
     * stopped flag.
     */
    class ImuPoller extends LoopThread {
        @Override
        public void close() {
            stopped = true;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            // The sleep comes before each request, so the first request goes out 100 ms after
            // start. After close, one more request may still be sent. An interrupt is printed and
            // the loop carries on until stopped is set.
            while (!stopped) {
                try {
                    Thread.sleep(100);
                    MyApplication.getInstance().cmdSendManager.requestVersionInfo();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
