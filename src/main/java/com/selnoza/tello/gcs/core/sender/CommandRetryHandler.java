/*
 * Resends packets that were not answered in time. Each retry is a Message keyed by the packet's
 * sequence number and handled on a dedicated HandlerThread, which re-enqueues the packet into
 * CommandQueue every 500 ms until its count runs out. Callers cancel it with remove when the
 * answer arrives, and isPending shows whether one is still queued.
 */
package com.selnoza.tello.gcs.core.sender;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.selnoza.tello.gcs.core.queue.CommandQueue;
import com.selnoza.tello.gcs.core.cmd.ByteWriter;

import java.lang.ref.WeakReference;

/**
 * 重试机制
 */

public class CommandRetryHandler {


    private static class Holder {
        private final static CommandRetryHandler instance = new CommandRetryHandler();
    }

    private RetryHandler handler;
    private CommandQueue commandQueue;

    public static CommandRetryHandler getInstance() {
        return Holder.instance;
    }

    public CommandRetryHandler() {
        HandlerThread seqNumSender = new HandlerThread("sendCommand");
        seqNumSender.start();
        handler = new RetryHandler(seqNumSender.getLooper(), this);
        commandQueue = CommandQueue.getInstance();
    }

    public void scheduleRetry(Message key) {
        if (handler != null) {
            // Two resends: the message fires at 500 ms (count 2, resend), at 1000 ms (count 1,
            // resend) and at 1500 ms (count 0, stop).
            key.arg1 = 2;
            handler.sendMessageDelayed(key, 500);
        }
    }

    public void remove(int key) {
        if (handler != null && handler.hasMessages(key)) {
            handler.removeMessages(key);
        }
    }

    public boolean isPending(int key) {
        return handler != null && handler.hasMessages(key);
    }

    private static class RetryHandler extends Handler {

        private WeakReference<CommandRetryHandler> ownerRef;
        private CommandRetryHandler owner;

        public RetryHandler(Looper looper, CommandRetryHandler owner) {
            super(looper);
            ownerRef = new WeakReference<CommandRetryHandler>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            owner = ownerRef.get();
            // The test uses the value before the decrement, and Message.obtain copies the message
            // after it, so each copy carries the lowered count.
            if (msg.arg1-- == 0) {
                if (owner != null && owner.handler.hasMessages(msg.what)) {
                    owner.handler.removeMessages(msg.what);
                }
            } else {
                owner.handler.sendMessageDelayed(Message.obtain(msg), 500);
                owner.commandQueue.enqueue((ByteWriter) msg.obj);
            }
        }
    }
}
