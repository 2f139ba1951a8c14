package com.pritevel.retrofitutils.call;

import android.os.Handler;
import android.os.Looper;

import com.pritevel.retrofitutils.callback.StringCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * One built request. execute runs it in the background and calls back on the main thread.
 */
public class RequestCall {
    /**
     * Every answer callback is posted here, whatever thread Retrofit answers on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Executed calls that have not called back yet, for cancelTag. */
    private static final List<RequestCall> LIVE = new ArrayList<>();

    private final Call<String> call;
    private final Object tag;

    public RequestCall(Call<String> call, Object tag) {
        this.call = call;
        this.tag = tag;
    }

    public static void cancelTag(Object tag) {
        synchronized (LIVE) {
            for (RequestCall requestCall : LIVE) {
                // Tags match by identity. cancel leaves the call in LIVE; deliver is what removes
                // it.
                if (tag != null && requestCall.tag == tag) {
                    requestCall.cancel();
                }
            }
        }
    }

    /**
     * onBefore runs at once; the answer arrives later: onResponse for a 2xx answer, onError for
     * anything else or a cancel, then onAfter in every case.
     */
    public void execute(final StringCallBack callback) {
        // Registered before enqueue so a cancelTag right after execute already reaches it.
        synchronized (LIVE) {
            LIVE.add(this);
        }
        // onBefore runs on the caller's thread before the request starts. Retrofit lets a Call run
        // only once, so a second execute throws.
        callback.onBefore(call);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> c, Response<String> response) {
                // A non-2xx answer becomes an HttpException holding the response; the body is then
                // null.
                deliver(callback, response.isSuccessful() ? null : new HttpException(response), response.body());
            }

            @Override
            public void onFailure(Call<String> c, Throwable t) {
                deliver(callback, t, null);
            }
        });
    }

    private void deliver(final StringCallBack callback, final Throwable error, final String body) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LIVE) {
                    // Removed before the callbacks run, so LIVE holds only calls still waiting.
                    LIVE.remove(RequestCall.this);
                }
                // A call cancelled after its answer arrived still ends as cancelled.
                if (call.isCanceled()) {
                    callback.onError(call, error != null ? error : new IOException("Canceled"));
                } else if (error != null) {
                    callback.onError(call, error);
                } else {
                    callback.onResponse(call, body);
                }
                callback.onAfter(call);
            }
        });
    }

    public void cancel() {
        call.cancel();
    }
}
