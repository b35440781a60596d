// Stand-in for Huawei ML Kit (not served here): runs work on a background thread and hands its result or failure to the listeners on the main looper.
package com.huawei.b.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class Task<T> {

    private d_2<T> onSuccess;
    private c_2 onFailure;
    private boolean done;
    private T result;
    private Exception error;

    public Task(Callable<T> work) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                result = work.call();
            } catch (Exception ex) {
                error = ex;
            }
            main.post(() -> {
                done = true;
                deliver();
            });
        }).start();
    }

    public Task<T> a(d_2<T> listener) {
        onSuccess = listener;
        deliver();
        return this;
    }

    public Task<T> a(c_2 listener) {
        onFailure = listener;
        deliver();
        return this;
    }

    /** Each listener hears once, even if it is attached after the work finished. */
    private void deliver() {
        if (done && error == null && onSuccess != null) {
            onSuccess.a(result);
            onSuccess = null;
        } else if (done && error != null && onFailure != null) {
            onFailure.a(error);
            onFailure = null;
        }
    }
}
