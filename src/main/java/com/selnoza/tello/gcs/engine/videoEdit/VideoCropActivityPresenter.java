/*
 * Crops a video in the background with FFmpeg and reports the output path to the activity that
 * created the presenter. onClipEdit shrinks the crop to a 16:9 size whose sides are even and shows
 * a progress dialog. On a pooled thread it then follows FFmpeg's log file for progress while
 * cropVideo runs. Afterwards it animates the dialog to 100, dismisses it and calls onPathReady
 * unless the dialog was cancelled. The step size, progress flag and cancelled fields are reset at
 * the start of each call.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.content.Context;
import android.content.DialogInterface;

import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.ui.widgets.UpgradeDialog;
import com.zero.sdk.ffmpeg.FFmpegFilter;

import java.io.File;
import java.io.IOException;

public class VideoCropActivityPresenter implements EditListener {

    private Context context;
    private PathListener callback;
    private int stepSize = 0;
    private boolean firstUpdate = true;
    private int progress;
    private boolean cancelled;

    public VideoCropActivityPresenter(Context context) {
        this.context = context;
        // The context must also implement PathListener, or this cast throws ClassCastException.
        this.callback = (PathListener) context;
    }

    @Override
    public void onClipEdit(final String videoPath, final String outPath, int cropWidth, int cropHeight, int mStartX, int mStartY, final int videoDuration) {
        stepSize = 0;
        firstUpdate = true;
        cancelled = false;
        final int CROPADJUST = 16;   // 宽按16对齐
        final UpgradeDialog dialog = new UpgradeDialog(context);
        dialog.show();
        dialog.setCancelable(false);
        // Cancelling stops FFmpeg and sets cancelled, which the worker checks before calling back.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                FFmpegFilter.cancel();
                dialog.dismiss();
                cancelled = true;
                ThreadPoolManager.getInstance().shutdownCachedPool();
            }
        });
        if ((cropWidth - cropWidth % CROPADJUST) % 2 != 0) {
            cropWidth -= CROPADJUST;    //宽放弃一组CROPADJUST
        }
        // Width is cut to a multiple of 16 and height derived from it as 9/16. For example, 500
        // becomes 496 with height 279; 279 is odd, so height drops by 9 to 270 and width by 16 to
        // 480, keeping 16:9.
        cropWidth -= cropWidth % CROPADJUST;
        int cropHeight_raw = cropWidth / 16 * 9;
        if (cropHeight_raw % 2 != 0) {      //如果高不是偶数，高放弃一组9
            cropHeight_raw -= 9;
            cropWidth -= CROPADJUST;    //宽放弃一组CROPADJUST
        }
        // The height passed in is replaced by this derived value.
        cropHeight = cropHeight_raw;
        final String cropVideoArg1 = String.format("crop=%d:%d:%d:%d",
                cropWidth, cropHeight, mStartX, mStartY);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The log path is cleared before reading so the reader starts from a fresh file.
                deleteFiles("/sdcard/av_log.txt");
                FfmpegLogReader reader = new FfmpegLogReader(1);
                reader.setSpeed(videoDuration / 1000);
                reader.setListener(new FfmpegLogReader.ProgressCallback() {
                    @Override
                    public void onProgress(final int progress) {
                        dialog.updateProgress(progress>100?100:progress, 100);
                        if (progress <= 100 ) {
                            VideoCropActivityPresenter.this.progress = progress;
                        } else {
                            VideoCropActivityPresenter.this.progress = 100;
                        }
                        // The first report above 10 is stored, and the next call turns it into the
                        // gap between reports; for example, 12 then 15 gives 3. A first report of
                        // 10 or less is taken as the step itself, and the step is at least 1.
                        if (progress > 10 && stepSize == 0) {    //先找出最小的步长
                            stepSize = progress;
                        } else if (firstUpdate) {                 //步长求差值
                            stepSize = progress - stepSize;
                            if (stepSize < 1) {
                                stepSize = 1;
                            }
                            firstUpdate = false;
                        }
                    }
                });
                try {
                    reader.startReading(new File("/sdcard/av_log.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // stopReading runs only after cropVideo returns, so progress is read for the whole
                // crop.
                FFmpegFilter.cropVideo(videoPath, outPath, cropVideoArg1);
                try {
                    reader.stopReading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Animates from the last reported percentage up to 100, one stepSize (at least 1)
                // every 50 ms.
                for (int i = progress; i <= 100; i += Math.max(stepSize, 1)) {       //以步长增加的方式往上走
                    dialog.updateProgress(i, 100);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                dialog.updateProgress(100, 100);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                if (!cancelled) {
                    callback.onPathReady(outPath);
                }
            }
        });
    }

    private void deleteFiles(String... pathes) {
        for (int i = 0; i < pathes.length; i++) {
            String path = pathes[i];
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
