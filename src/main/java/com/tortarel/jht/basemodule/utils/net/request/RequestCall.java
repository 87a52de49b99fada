/*
 * Runs one OkHttpRequest in two styles. execute enqueues the call and posts onBefore, then the
 * parsed result or an error, then onAfter to the main thread. getRxJava executes the call
 * synchronously on an io thread per subscription and emits the raw Response, leaving parsing and
 * closing to operators such as dataConversion. buildCall regenerates the Request each time, so one
 * RequestCall can be run again.
 */
package com.tortarel.jht.basemodule.utils.net.request;

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils;
import com.tortarel.jht.basemodule.utils.net.callback.Callback;
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils;
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException;
import com.tortarel.jht.basemodule.utils.net.utils.Platform;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Response;

/**
 * 可执行的请求：execute(callback) 异步回调到主线程，getRxJava() 得到在 io 线程执行的 Maybe
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    public Call buildCall() {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(okHttpRequest.generateRequest());
    }

    /**
     * 订阅时发出请求，取消订阅即取消请求
     */
    public Maybe<Response> getRxJava() {
        return Maybe.<Response>create(emitter -> {
            // Built inside create, so each subscription sends its own request.
            Call call = buildCall();
            // the emitter runs its cancellable on success too: only a call not yet answered is
            // cancelled, so that the answer's body can still be read downstream
            AtomicBoolean answered = new AtomicBoolean();
            emitter.setCancellable(() -> {
                if (!answered.get()) {
                    call.cancel();
                }
            });
            try {
                Response response = call.execute();
                answered.set(true);
                emitter.onSuccess(response);
            } catch (IOException e) {
                // tryOnError drops the error when the subscriber is already disposed, e.g. after
                // cancel made execute throw, instead of passing it to the global error handler.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 结果由 callback 在工作线程解析，onResponse / onError / onAfter 在主线程回调
     */
    public <T> void execute(final Callback<T> callback) {
        final int id = okHttpRequest.getId();
        // Posted before enqueue, so on the main thread it runs ahead of onResponse or onError,
        // which are posted later to the same handler.
        Platform.get().execute(() -> callback.onBefore(id));
        buildCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(callback, ParseDataUtils.handleError(e, call.request()), id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Parsing happens here on OkHttp's thread; only the result and the status code
                    // cross to the main thread.
                    final T result = callback.parseNetworkResponse(response, id, okHttpRequest);
                    final int code = response.code();
                    Platform.get().execute(() -> {
                        callback.onResponse(code, result, id);
                        callback.onAfter(id);
                    });
                } catch (Exception e) {
                    // A parse failure, including a ServerException for a non-zero gateway code,
                    // takes the same path as a network failure.
                    sendFailResult(callback, ParseDataUtils.handleError(e, call.request()), id);
                } finally {
                    // Closed once parsing is done, so the callbacks get values and must not rely
                    // on the Response.
                    response.close();
                }
            }
        });
    }

    private void sendFailResult(final Callback<?> callback, final ResponseException e, final int id) {
        Platform.get().execute(() -> {
            callback.onError(e.getCode(), e.getMessage(), id, okHttpRequest);
            callback.onAfter(id);
        });
    }
}
