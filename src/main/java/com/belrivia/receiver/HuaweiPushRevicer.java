/*
 * Keeps a static list of callbacks and turns each token or push message from the receiver into an
 * Intent that goes to every registered callback. Registration and removal lock the list; dispatch
 * copies the list under the lock and calls the callbacks outside it.
 */
package com.belrivia.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the push service's token and messages and hands them to the registered callbacks:
 * "action.updateToken" with the token under that key, "action.updateUI" with the message under
 * "log".
 */
public class HuaweiPushRevicer extends PushReceiver {
    public interface IPushCallback {
        void onReceive(Intent intent);
    }

    private static final List<IPushCallback> CALLBACKS = new ArrayList<>();

    public static void registerPushCallback(IPushCallback callback) {
        synchronized (CALLBACKS) {
            // Registering the same callback twice keeps a single entry, so it is called once per
            // event.
            if (!CALLBACKS.contains(callback)) {
                CALLBACKS.add(callback);
            }
        }
    }

    public static void unRegisterPushCallback(IPushCallback callback) {
        synchronized (CALLBACKS) {
            CALLBACKS.remove(callback);
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Intent intent = new Intent("action.updateToken");
        intent.putExtra("action.updateToken", token);
        dispatch(intent);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Intent intent = new Intent("action.updateUI");
        // A null message is passed on as an empty log string.
        intent.putExtra("log", msg == null ? "" : new String(msg, StandardCharsets.UTF_8));
        dispatch(intent);
        return false;
    }

    private static void dispatch(Intent intent) {
        List<IPushCallback> callbacks;
        synchronized (CALLBACKS) {
            // Working on a copy lets a callback register or unregister during dispatch without
            // changing the list being walked, and no callback runs while the lock is held.
            callbacks = new ArrayList<>(CALLBACKS);
        }
        for (IPushCallback callback : callbacks) {
            callback.onReceive(intent);
        }
    }
}
