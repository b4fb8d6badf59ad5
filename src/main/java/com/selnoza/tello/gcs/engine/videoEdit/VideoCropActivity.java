/*
 * Shows a still frame of a video for choosing a crop rectangle and hands the rectangle to a
 * presenter that produces a cropped file. It then plays that file as a preview between the start
 * and end seconds passed in the intent. Crop mode shows the region editor and the confirm button;
 * preview mode, entered through onPathReady, shows the video, seek bar and play controls, and
 * resetCropView goes back to crop mode. A Handler-posted runnable keeps the seek bar and
 * elapsed-time text in step with playback every 500 ms and rewinds at the end second. The activity
 * listens on EventBus from onCreate until onDestroy.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.utils.LocaleUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoCropActivity extends FragmentActivity implements PathListener{

    @Bind(R.id.iv_back_video)
    ImageView backVideo;
    @Bind(R.id.cr_region)
    CropRegionView cropRegion;
    @Bind(R.id.rl_cropregion)
    RelativeLayout cropregion;
    @Bind(R.id.rl_top_controll)
    RelativeLayout topControll;
    @Bind(R.id.crop_complete)
    ImageView cropComplete;
    @Bind(R.id.crop_video)
    VideoView crop_video;
    @Bind(R.id.tv_crop_cancel)
    ImageView cropCancel;
    @Bind(R.id.progress_bar_content)
    LinearLayout controlPanelContent;
    @Bind(R.id.video_duration_txt)
    TextView videoDurationTxt;
    @Bind(R.id.video_totaltime_txt)
    TextView videoTotaltimeTxt;
    @Bind(R.id.play_pause)
    View playPause;
    @Bind(R.id.video_play_progress)
    SeekBar videoPlayProgress;
    @Bind(R.id.cutting_video_play)
    ImageView videoPlay;
    private String videoPath;
    private String first_path;
    private int videoPosition, videoDuration, endTime, startTime;
    private EditListener presenter;
    // 标记当前是否正在预览剪辑后的视频
    private boolean previewing = false;
    private String previewPath;

    /**
     * Shared flag readable from other classes: onCreate and resetCropView set it to 0 for
     * cropping, and onPathReady sets it to 1 while previewing.
     */
    public static int cropMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropMode = 0;
        LocaleUtils.applyLocale(this);
        // start_time and end_time are in seconds: they are multiplied by 1000 before seekTo, which
        // takes milliseconds.
        videoPath = getIntent().getStringExtra("videoPath");
        videoPosition = getIntent().getIntExtra("videoPosition", 0);
        videoDuration = getIntent().getIntExtra("videoDuration", 0);
        endTime = getIntent().getIntExtra("end_time",0);
        startTime = getIntent().getIntExtra("start_time",0);
        EventBus.getDefault().register(this);
        LogUtils.log("VideoCropActivity", videoPath);
        setContentView(R.layout.activity_video_crop);
        // The presenter casts this activity to PathListener to deliver the cropped file's path
        // back through onPathReady.
        presenter = new VideoCropActivityPresenter(this);
        // Binding must follow setContentView so the ids resolve, and precede setupViews, which
        // uses the bound fields.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        FileUtils.ensureDir(ScreenConfig.imageDir);
        // The current time in milliseconds makes the frame file name distinct between launches;
        // onDestroy deletes the file.
        first_path = ScreenConfig.imageDir + File.separator + System.currentTimeMillis() + "firstimage" + 0 + ".jpg";
        VideoFrameExtractor.extractFrame(videoPath, first_path, videoPosition, videoPosition);
        cropRegion.setImagePath(first_path);
        crop_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoDurationTxt.setText("00:00");
                // The seek bar counts whole seconds from startTime, so its max is the clip length;
                // for example, start 10 and end 25 give 15 and a total of 00:15.
                videoTotaltimeTxt.setText(formatTime(endTime - startTime));
                LogUtils.log("VideoCropActivity",""+crop_video.getDuration());
                videoPlayProgress.setMax(endTime - startTime);
            }
        });
        crop_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoPlay.setVisibility(View.VISIBLE);
            }
        });

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (crop_video.isPlaying()) {
                    crop_video.pause();
                    videoPlay.setVisibility(View.VISIBLE);
                } else {
                    // The progress runnable is posted before start so the bar resumes updating; it
                    // reposts itself only while the video is playing.
                    handler.postDelayed(progressUpdater, 500);
                    crop_video.start();
                    videoPlay.setVisibility(View.INVISIBLE);
                }
            }
        });
        videoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (crop_video.isPlaying()) {
                    crop_video.pause();
                    videoPlay.setVisibility(View.VISIBLE);
                } else {
                    handler.postDelayed(progressUpdater, 500);
                    crop_video.start();
                    videoPlay.setVisibility(View.INVISIBLE);
                }
            }
        });
        videoPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek the video, since setProgress from the progress runnable also
                // fires this callback and the userSeeking flag keeps those updates from seeking.
                // For example, progress 4 with startTime 10 seeks to 14000 ms.
                if (userSeeking) {
                    crop_video.seekTo((startTime + progress) * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
            }
        });
    }

    @OnClick({R.id.iv_back_video, R.id.crop_complete, R.id.tv_crop_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_video:
                exitActivity();
                break;
            case R.id.crop_complete:
                // The crop rectangle comes from the region editor in its own coordinates; the
                // presenter shows a progress dialog and later calls onPathReady with this output
                // path.
                presenter.onClipEdit(videoPath, "/sdcard/" + UiUtils.buildVideoFileName(videoPath),
                        cropRegion.getSetWidth(), cropRegion.getSetHeight(), cropRegion.getSetX(), cropRegion.getSetY(), videoDuration);
                break;
            case R.id.tv_crop_cancel:
                resetCropView();
                break;
        }
    }

    /**
     * Returns to crop mode: it hides the preview controls and stops playback of the preview video.
     */
    private void resetCropView() {
        cropMode = 0;
        previewing = false;
        cropCancel.setVisibility(View.INVISIBLE);
        cropregion.setVisibility(View.VISIBLE);
        cropComplete.setVisibility(View.VISIBLE);
        crop_video.setVisibility(View.INVISIBLE);
        controlPanelContent.setVisibility(View.INVISIBLE);
        playPause.setVisibility(View.INVISIBLE);
        crop_video.stopPlayback();
    }

    public void exitActivity() {
        if (previewing) {
            // Event 314 carries the preview file path to subscribers only when a cropped result is
            // on screen.
            EventBus.getDefault().post(new EventCenter(314, previewPath));
        }
        VideoCropActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back while previewing returns to the crop editor; only in crop mode does it close the
        // activity, and unlike exitActivity it posts no event.
        if (previewing) {
            resetCropView();
        } else {
            finish();
        }
    }

    private Handler handler = new Handler();
    private boolean userSeeking = false;
    @Override
    public void onPathReady(final String path) {
        // The presenter calls this from a pooled worker thread, so the view changes are moved to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cropMode = 1;
                handler.postDelayed(progressUpdater, 500);
                previewing = true;
                previewPath = path;
                playPause.setVisibility(View.VISIBLE);
                cropCancel.setVisibility(View.VISIBLE);
                cropregion.setVisibility(View.INVISIBLE);
                cropComplete.setVisibility(View.INVISIBLE);
                crop_video.setVisibility(View.VISIBLE);
                controlPanelContent.setVisibility(View.VISIBLE);
                // The parsed color has zero alpha, so the top bar no longer covers the video.
                topControll.setBackgroundColor(Color.parseColor("#00000000"));
                crop_video.setVideoPath(path);
                crop_video.seekTo(startTime*1000);
                crop_video.start();
            }

        });
    }

    private Runnable progressUpdater = new Runnable() { // update progress
        @Override
        public void run() {
            if (crop_video != null){
                // Adding 500 before the integer division rounds to the nearest second: at 12600 ms
                // with startTime 10 the bar shows 3.
                int value1 = (crop_video.getCurrentPosition()+500)/1000 - startTime;
                videoPlayProgress.setProgress(value1);
            }
            videoDurationTxt.setText(formatTime(crop_video.getCurrentPosition()/1000 - startTime));
            if (crop_video.isPlaying()){
                handler.postDelayed(this , 500);
            }
            // Within half a second of endTime the preview pauses, shows the play button and
            // rewinds to startTime, so the next play starts from the clip's beginning.
            if (crop_video.getCurrentPosition()+500 >= endTime*1000) {

                crop_video.pause();
                videoPlay.setVisibility(View.VISIBLE);
                crop_video.seekTo(startTime*1000);
            }
        }
    };

    @Subscribe
    public void onEventMainThread(EventCenter event) {
        if (event != null) {
            switch (event.getEventCode()) {
                case 308:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Turns seconds into mm:ss by formatting them as milliseconds since the epoch in UTC, so the
     * zone adds no offset: 75 becomes 01:15, and negative values show 00:00.
     */
    public String formatTime(int time) {
        if (time < 0) {
            time = 0;
        }
        time *= 1000L;
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The extracted frame is removed first; the EventBus registration from onCreate is undone
        // here so a finished activity gets no more events.
        new File(first_path).delete();
        EventBus.getDefault().unregister(this);
    }


}
