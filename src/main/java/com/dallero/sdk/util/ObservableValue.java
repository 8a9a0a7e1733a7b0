package com.dallero.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that callers can wait on: waitFor answers at once when the value is already true,
 * else on the main thread as soon as setValue makes it true, or with the current value when the
 * limit (in seconds) runs out.
 */
public class ObservableValue<T> {
    private T value;
    private final List<Runnable> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ObservableValue(T value) {
        this.value = value;
    }

    public synchronized T getValue() {
        return value;
    }

    public void setValue(T value) {
        List<Runnable> ready;
        synchronized (this) {
            this.value = value;
            if (!Boolean.TRUE.equals(value)) return;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : ready) handler.post(r);
    }

    public void waitFor(int limitSeconds, final ResultCallback<T> callback) {
        final boolean[] done = {false};
        final Runnable answer = new Runnable() {
            @Override
            public void run() {
                synchronized (done) {
                    if (done[0]) return;
                    done[0] = true;
                }
                synchronized (ObservableValue.this) {
                    waiting.remove(this);
                }
                callback.onResult(getValue());
            }
        };
        synchronized (this) {
            if (!Boolean.TRUE.equals(value)) {
                waiting.add(answer);
                handler.postDelayed(answer, limitSeconds * 1000L);
                return;
            }
        }
        answer.run();
    }
}
