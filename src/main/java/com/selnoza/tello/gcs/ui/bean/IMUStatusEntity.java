/*
 * Decodes an IMU calibration packet and publishes it. setData reads byte 1 as flags for the six
 * calibrated sides, bytes 2 to 4 as status, process and mode, then posts event 511 with an
 * EventResult. The EventResult and the results array are built once in the constructor and reused,
 * so every post carries the same objects. Side flags are only ever set to true, so they accumulate
 * across packets. data needs at least five bytes; shorter arrays throw
 * ArrayIndexOutOfBoundsException.
 */
package com.selnoza.tello.gcs.ui.bean;

import com.selnoza.tello.community.bean.EventCenter;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class IMUStatusEntity {
    public boolean front;
    public boolean back;
    public boolean right;
    public boolean left;
    public boolean bottom;
    public boolean top;
    public int status;

    public int process;

    public int mode;
    /**
     * Index order is bottom 0, right 1, left 2, front 3, back 4, top 5, which differs from the
     * order of the bit tests.
     */
    private boolean results[] = new boolean[6];
    private EventResult eventResult = new EventResult();

    public IMUStatusEntity() {
        // Hands over the same array, so writes through eventResult.getArray() land in results.
        eventResult.setArray(results);
        eventResult.setProgress(0);
    }

    public void setData(byte[] data) {

        // 各位表示对应方向已校准
        byte mFrontBackRightLeft = data[1];
        // For a flag byte of 0x11, front and bottom become true and array entries 3 and 0 are set.
        if (((mFrontBackRightLeft >> 0) & 0x01) == 1){
            front = true;
            eventResult.getArray()[3] = true;
        }

        if (((mFrontBackRightLeft >> 1) & 0x01) == 1){
            back = true;
            eventResult.getArray()[4] = true;
        }
        if (((mFrontBackRightLeft >> 2) & 0x01) == 1){
            right = true;
            eventResult.getArray()[1] = true;
        }
        if (((mFrontBackRightLeft >> 3) & 0x01) == 1){
            left = true;
            eventResult.getArray()[2] = true;
        }
        if (((mFrontBackRightLeft >> 4) & 0x01) == 1){
            bottom = true;
            eventResult.getArray()[0] = true;
        }
        if (((mFrontBackRightLeft >> 5) & 0x01) == 1){
            top =  true;
            eventResult.getArray()[5] = true;
        }
        // Raw signed bytes; a process byte of 0x80 reads as -128.
        status = data[2];
        process = data[3];
        mode = data[4];
        eventResult.setProgress((int)process);
        // The same EventResult instance is posted each time, so a receiver holding it sees later
        // packets' changes.
        EventBus.getDefault().post(new EventCenter<>(511,eventResult));
    }


    /**
     * Carries the side flags and the progress value to event subscribers.
     */
    public static class EventResult{
        boolean array[];
        int progress;

        public boolean[] getArray() {
            return array;
        }

        public void setArray(boolean[] array) {
            this.array = array;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "EventResult{" +
                    "array=" + Arrays.toString(array) +
                    ", progress=" + progress +
                    '}';
        }
    }
}
