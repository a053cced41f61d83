/*
 * Receives HTTP outcomes. ULOkgoUtils.getStringCallback delivers them on the main thread, with a
 * null response when no response arrived.
 */
package cn.norrovia.core.myinterface;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求回调(主线程回调)
 *
 */
public interface ULIOkgo {

    void onSuccess(Object t, Call call, Response response);

    void onError(Call call, Response response, Exception e);
}
