/*
 * Receives messages on the given Looper and hands each one to the entry at the head of a global
 * queue, chosen by mode: 0 is AppUtils.pendingRequests, 1 is pendingCallbacks, 2 is
 * TimeFormat.listeners, and any other value is TimeFormat.finishListeners. Messages and queued
 * callbacks are paired strictly in order, the head entry is removed on use, and a message arriving
 * at an empty queue is dropped. Modes 1 and default also catch exceptions thrown by the callback.
 */
package app.worker;

import app.download2.TaskEventListener;

import app.push2.MessageCallback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import audio.util.AppUtils;

import util.TimeFormat;

import java.util.Vector;

public final class MessageHandler extends Handler {
    public final int mode;

    public MessageHandler(Looper looper, int mode) {
        super(looper);
        this.mode = mode;
    }

    @Override
    public final void handleMessage(Message msg) {
        MessageCallback callback;
        switch (mode) {
            case 0:
                // A null head entry is still removed, and that message reaches no one.
                if (AppUtils.pendingRequests != null && AppUtils.pendingRequests.size() > 0 && (callback = (MessageCallback) AppUtils.pendingRequests.remove(0)) != null) {
                    callback.onMessage(msg.what, msg.obj);
                    break;
                }
                break;
            case 1:
                try {
                    Vector callbacks = AppUtils.pendingCallbacks;
                    if (callbacks != null && callbacks.size() > 0 && (callback = (MessageCallback) AppUtils.pendingCallbacks.remove(0)) != null) {
                        callback.onMessage(msg.what, msg.obj);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
            case 2:
                Vector listeners = TimeFormat.listeners;
                if (listeners != null && listeners.size() > 0) {
                    TaskEventListener listener = (TaskEventListener) TimeFormat.listeners.remove(0);
                    if (listener != null) {
                        // TaskEventListener also receives arg1 and arg2, while MessageCallback
                        // gets only what and obj.
                        listener.onEvent(msg.what, msg.obj, msg.arg1, msg.arg2);
                        break;
                    }
                }
                break;
            default:
                try {
                    Vector finishListeners = TimeFormat.finishListeners;
                    if (finishListeners != null && finishListeners.size() > 0) {
                        TaskEventListener finishListener = (TaskEventListener) TimeFormat.finishListeners.remove(0);
                        if (finishListener != null) {
                            finishListener.onEvent(msg.what, msg.obj, msg.arg1, msg.arg2);
                            break;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    break;
                }
                break;
        }
    }
}
