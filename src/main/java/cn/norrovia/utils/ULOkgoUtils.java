/*
 * Wraps one lazily created OkHttpClient with 10-second timeouts for async GET and single-field
 * form POST. getStringCallback adapts OkHttp's callback to ULIOkgo and posts every outcome to the
 * main looper. Errors while building a request, such as a malformed URL, go straight to
 * callback.onFailure with a null call, on the caller's thread.
 */
package cn.norrovia.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.core.ULLog;
import cn.norrovia.core.myinterface.ULIOkgo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求工具(okhttp3),回调在主线程
 */
public class ULOkgoUtils {

    private static final String TAG = "ULOkgoUtils";

    /**
     * One client serves all requests, so they share its connection pool and dispatcher.
     */
    private static OkHttpClient okHttpClient = null;

    /**
     * 初始化网络请求客户端
     */
    public static synchronized void OkgoInit(Application application) {
        // Later calls keep the first client.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (okHttpClient == null) {
            // Lets requests work before any explicit init. Both methods lock the class, and the
            // lock is reentrant, so the nested call does not block.
            OkgoInit(null);
        }
        return okHttpClient;
    }

    public static void doGet(String url, Context context, Callback callback) {
        try {
            // The context is attached as the request tag, so it can be found on the Call later.
            Request request = new Request.Builder().url(url).tag(context).get().build();
            getClient().newCall(request).enqueue(callback);
        } catch (Exception e) {
            ULLog.e(TAG, "doGet failed:" + e);
            // Example: url("bad") throws IllegalArgumentException, which is wrapped in an
            // IOException and reported with a null call.
            callback.onFailure(null, new IOException(e));
        }
    }

    /**
     * post表单,一个字段
     */
    public static void doPost(String url, Context context, String key, String value, Callback callback) {
        try {
            // FormBody URL-encodes the key and value.
            FormBody body = new FormBody.Builder().add(key, value).build();
            Request request = new Request.Builder().url(url).tag(context).post(body).build();
            getClient().newCall(request).enqueue(callback);
        } catch (Exception e) {
            ULLog.e(TAG, "doPost failed:" + e);
            callback.onFailure(null, new IOException(e));
        }
    }

    /**
     * 返回字符串的回调,结果在主线程交给 ULIOkgo
     */
    public static Callback getStringCallback(final ULIOkgo okgo) {
        return new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        okgo.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // For a non-2xx status the response is closed at once and the error message
                // carries the code, for example "http code 404".
                if (!response.isSuccessful()) {
                    response.close();
                    final Exception e = new IOException("http code " + response.code());
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            okgo.onError(call, response, e);
                        }
                    });
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    // string() reads the whole body into memory and must run before the close in
                    // finally. The result is null when there is no body.
                    final String result = body == null ? null : body.string();
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The body text is already in result; the response itself is closed in
                            // finally, so it serves only for status and headers.
                            okgo.onSuccess(result, call, response);
                        }
                    });
                } catch (final IOException e) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            okgo.onError(call, response, e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        };
    }

    private static void runOnMain(Runnable runnable) {
        // A handler is created on the main looper for each post. Posted callbacks run on the main
        // thread in posting order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
