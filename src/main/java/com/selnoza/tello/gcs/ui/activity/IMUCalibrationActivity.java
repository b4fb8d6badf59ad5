/*
 * Drives the IMU calibration screen from button taps and EventCenter events. A tap on the
 * calibrate button checks the link and sends a request through cmdSendManager. The
 * calibration-started code then shows the progress bar and starts a CalibrationPoller on the
 * thread pool, which sends a request every 100 ms. Each status event updates the six step icons,
 * the centre image, the count text and the progress bar. The poller is closed when all six steps
 * report done, when the link drops mid-run, or when the activity is destroyed.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;
import com.selnoza.tello.gcs.ui.bean.IMUStatusEntity;

import java.io.IOException;

public class IMUCalibrationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Of these states, only PROGRESSING is ever tested, in the link-lost branch; FINISH is stored
     * on success but never read.
     */
    private static final int CALIBRATION_STATE_IDLE = 0;
    private static final int CALIBRATION_STATE_PROGRESSING = 1;
    private static final int CALIBRATION_STATE_FINISH = 2;

    private int calibrationState = CALIBRATION_STATE_IDLE;

    @Bind(R.id.img_exit)
    ImageView imgExit;

    @Bind(R.id.img_imucalibration_state)
    ImageView img_CalibraionState;

    @Bind(R.id.tv_imucalibration_tip)
    TextView tvCalibrationTip;

    @Bind(R.id.tv_calibration_result)
    TextView tvCalibrationResult;

    @Bind(R.id.btn_imu_calibration)
    Button btnCalibration;

    @Bind(R.id.pb_calibration_progress)
    ProgressBar pbCalibrationProgress;

    @Bind(R.id.imu_step_1)
    ImageView imuStep1;

    @Bind(R.id.imu_step_2)
    ImageView imuStep2;

    @Bind(R.id.imu_step_3)
    ImageView imuStep3;

    @Bind(R.id.imu_step_4)
    ImageView imuStep4;

    @Bind(R.id.imu_step_5)
    ImageView imuStep5;

    @Bind(R.id.imu_step_6)
    ImageView imuStep6;

    /**
     * Slot i shows the i-th entry of the status array, so the array has exactly six slots, filled
     * by initStepViews.
     */
    private ImageView[] stepImages = new ImageView[6];

    /**
     * Holds at most one poller. startCalibrationThread closes any previous one before starting a
     * new one, and stopCalibrationThread closes it and clears the field.
     */
    private LoopThread calibrationThread;

    // Polls the aircraft for the IMU calibration status until closed
    private class CalibrationPoller extends LoopThread {
        /**
         * Written on the UI thread by close() and read by the pool thread in run(), so it is
         * volatile to make the change visible to the loop.
         */
        private volatile boolean stopped;
        @Override
        public void close() {
            stopped = true;
        }

        @Override
        public void run() {
            // A negative Android thread priority ranks this polling thread above default-priority
            // threads.
            android.os.Process.setThreadPriority(-16);
            while (!stopped) {
                try {
                    // The sleep comes before each request, so the first request goes out 100 ms
                    // after start. An interrupt is only printed and the loop keeps going; only
                    // close() ends it, after at most one more request.
                    Thread.sleep(100L);
                    MyApplication.getInstance().cmdSendManager.requestVersionInfo();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the most recent status and is overwritten by every status event.
     */
    private IMUStatusEntity.EventResult calibrationResult;

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(EventCenter event) {

        if (event == null) {
            return;
        }

        Object data = event.getData();
        switch (event.getEventCode()) {
            case 8: // link lost: a running calibration cannot finish, so it is shown as failed
                // Outside a running calibration, a link-lost event changes nothing. During a run,
                // it resets the state and brings the button back as a retry.
                if (calibrationState == CALIBRATION_STATE_PROGRESSING) {
                    calibrationState = CALIBRATION_STATE_IDLE;
                    pbCalibrationProgress.setVisibility(View.INVISIBLE);
                    tvCalibrationResult.setText(getResources().getString(R.string.imu_calibration_fial));
                    btnCalibration.setVisibility(View.VISIBLE);
                    btnCalibration.setText(getResources().getString(R.string.imu_calibration_again));
                    stopCalibrationThread();
                }
                break;
            case 35: // flight controller state

                // For this code the event data must be a FlyControllerEntity, or the cast throws
                // ClassCastException. An eMOpen value of 1 disables the button, and any other
                // value enables it.
                FlyControllerEntity flyControllerEntity = (FlyControllerEntity) data;

                if(flyControllerEntity.eMOpen == 1){ // 电机处于开启状态
                    btnCalibration.setEnabled(false); // 设置为不可用
                }else {
                    btnCalibration.setEnabled(true); // 设置为可用
                }

                break;
            case 506: // calibration started
                // Hiding the button stops a second request while a run is in progress.
                // startCalibrationThread replaces any poller that is still running.
                pbCalibrationProgress.setVisibility(View.VISIBLE);
                btnCalibration.setVisibility(View.GONE);
                startCalibrationThread();
                break;
            case 511: // calibration status
                updateCalibrationState((IMUStatusEntity.EventResult) data);
                break;

            default:
                break;
        }

    }

    /**
     * Leaves btnCalibration as it is; after a normal run it is still GONE from the
     * calibration-started event.
     */
    private void onCalibrationSuccess(){
        calibrationState = CALIBRATION_STATE_FINISH;
        pbCalibrationProgress.setVisibility(View.INVISIBLE);
        tvCalibrationResult.setText(getResources().getString(R.string.imu_calibration_success));
        stopCalibrationThread();
    }

    /**
     * Example: the array [true, true, false, true, false, false] with progress 50 sets steps 1, 2
     * and 4 to level 2, and count becomes 3. The centre image goes to level 2 because index 2 is
     * the first false entry. The text ends in "3/6", and the bar is set to 20 + 30 = 50.
     */
    private void updateCalibrationState(IMUStatusEntity.EventResult result) {

        LogUtils.debug(" IMUCalibrationActivity ", "result "+result.toString());

        calibrationResult = result;
        int count = 0;

        // Assumes the status array has at most six entries; a seventh would index past stepImages
        // and throw. A step shown as done is never set back, because false entries leave its level
        // alone.
        for (int i = 0; i < calibrationResult.getArray().length; i++) {
            if (calibrationResult.getArray()[i]){
                count++;
                stepImages[i].setImageLevel(2);
            }
        }

        // 中间大图片标识
        for (int i = 0; i < calibrationResult.getArray().length; i++) {
            // When every entry is true this loop finds no false entry, so the centre image keeps
            // its last level.
            if (!calibrationResult.getArray()[i]){

                img_CalibraionState.setImageLevel(i);

                break;
            }
        }

        tvCalibrationResult.setText(getResources().
                getString(R.string.Setting_More_IMUWaiting)
                + count +"/"
                + "6");

        // The int cast truncates: a progress of 99 gives 39.6, which becomes 39. With six steps
        // done and a progress of 100, the bar reaches 40 + 60 = 100.
        int prewPg = (int) (calibrationResult.getProgress()*0.4);

        LogUtils.debug(" IMUCalibrationActivity ", "prewPg "+prewPg + "||count "+count +"||");

        pbCalibrationProgress.setProgress(prewPg + count*10);

        // count cannot exceed the array length. Every later all-done status event calls
        // onCalibrationSuccess again, and stopCalibrationThread then finds no poller to close.
        if (count>= 6){

            onCalibrationSuccess();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because bind looks up views in it.
        setContentView(R.layout.activity_imucalibratin_layout); //set the layout for this activity
        ButterKnife.bind(this);

        imgExit.setOnClickListener(this);
        btnCalibration.setOnClickListener(this);
        // Runs after bind, because it copies the bound fields; called earlier it would fill
        // stepImages with nulls.
        initStepViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied each time focus returns, because the immersive flags can be cleared while
            // the window is without focus, for example behind a dialog.
            hideSystemUi();
        }
    }


    private  void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        int uiOptions =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |      // hide navigation bar
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

    }

    private void initStepViews() {
        stepImages[0] = imuStep1;
        stepImages[1] = imuStep2;
        stepImages[2] = imuStep3;
        stepImages[3] = imuStep4;
        stepImages[4] = imuStep5;
        stepImages[5] = imuStep6;
    }



    private void startCalibrationThread() {
        // Closing the previous poller first keeps two loops from sending requests at the same
        // time.
        if (calibrationThread != null) {
            try {
                calibrationThread.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            calibrationThread = null;
        }
        calibrationThread = new CalibrationPoller();
        ThreadPoolManager.getInstance().executeCached(calibrationThread);
    }

     /**
      * Can be called any number of times: once the field is null, later calls do nothing.
      */
     private void stopCalibrationThread() {
        try {
            if (calibrationThread != null) {
                calibrationThread.close();
                calibrationThread = null;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        ButterKnife.unbind(this);
        // Closing the poller here stops requests after the screen is gone. It runs after unbind
        // safely, because the poller touches no views.
        stopCalibrationThread();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_exit:
                finish();
                break;
            case R.id.btn_imu_calibration:
                onCalibrateClicked();
                break;
            default:
                break;
        }
    }




    private void onCalibrateClicked() {

        // Without a link the user only sees a toast: no request is sent and the state stays
        // unchanged.
        if (!AppState.isConnected) {
            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_PleaseLinkAircraft));
            return;
        }

            MyApplication.getInstance().cmdSendManager.requestVersion();

            // Stores 1, the value of CALIBRATION_STATE_PROGRESSING, so a link-lost event from now
            // on resets the screen to its retry state.
            calibrationState = 1;

    }

}
