/*
 * Collects analytics records into a local database and uploads them in batches. Callers post a
 * message to `writeHandler`, whose thread turns the string arguments into a JSON record and stores
 * it. A timer, or the stored count reaching `ACCOUNT_DATA_THRESHOLD`, makes the read thread fetch
 * rows, POST them as one JSON array and delete them. Any batch that fails to upload is written
 * back through the write thread. Session length is measured from the static resume and pause
 * timestamps; if the app is destroyed without a pause, the length is saved to SharedPreferences
 * and reported by the next `onCreate`. `onCreate` must run before anything posts to the static
 * handlers, and `recycleRes` tears them down.
 */
package cn.norrovia.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.myinterface.ULIOkgo;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULOkgoUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Runs as an unbound service: `onBind` returns null, so callers reach it only through the static
 * handlers, static methods and the destroy event.
 */
public class ULAccountService extends Service {
    private static final String TAG = "ULAccountService";
    /**
     * Gates every `log` call; it starts false and nothing shown sets it, so those messages stay
     * silent.
     */
    private static boolean isOpenLog = false;
    /**
     * Set true once `onCreate` has built the handler threads; nothing shown resets it to false.
     */
    public static boolean isAccountInit = false;

    /**
     * When the row count returned by `addData` reaches this value, a flush is sent to the read
     * thread at once instead of waiting for the next timer tick.
     */
    public static final int ACCOUNT_DATA_THRESHOLD = 100;
    private static final int TIMER_DELAY_TIME = 0;

    /**
     * Both handlers are assigned in `createTaskThread` and set to null in `recycleRes`, so posting
     * code checks for null where the teardown can race with it.
     */
    public static Handler readHandler;
    public static Handler writeHandler;

    public HandlerThread readHandlerThread;
    public HandlerThread writeHandlerThread;

    private ULAccountDBManager ulAccountDBManager = null;

    private ArrayList<ULAccountBean> upDataBeanList = null;
    /**
     * Period between timer flushes in milliseconds; `startTimerTask` replaces it with the
     * configured value, falling back to 20000 when that value is not positive.
     */
    private int TIMER_LOOP_TIME = 20 * 1000;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private JsonArray postJsonArray = null;
    /**
     * Set when a record containing "gameStart" is assembled on the write thread; it is then reused
     * as the session start in online-time reports and saved preferences.
     */
    public static String gameStartTime;

    /**
     * Default upload endpoint, replaced in `onCreate` by the config key unless that key is missing
     * and yields "0".
     */
    private String accountAddr = "https://203.0.113.10:6011/batchuploaddata";

    /**
     * Wall-clock milliseconds of the latest resume and pause; their difference decides whether a
     * session was already reported.
     */
    public static long onResumeTime;
    public static long onPauseTime;

    private static void log(String s) {
        if (isOpenLog) {
            ULLog.i(TAG, s);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        log("onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        addListener();
        createTaskThread();
        isAccountInit = true;
        // 获取数据库单例对象
        Message msg = Message.obtain();
        // Message 2 creates the database manager on the write thread, so later write messages find
        // it already set.
        msg.what = 2;
        writeHandler.sendMessage(msg);
        //获取服务器地址
        String account_addr = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_account_addr", "0");
        if (!"0".equals(account_addr)) {
            accountAddr = account_addr;
        }

        // Prepares the batch buffer here; the read handler recreates it for every flush.
        postJsonArray = new JsonArray();

        //用户数据统计
        ULAccountTask.postData(String.valueOf(ULAccountType.ULA_GAME_BASE_INFO), "gameStart");

        // Picks up an online time saved by `appDestroy` in an earlier run where no pause was
        // recorded, and reports it now.
        SharedPreferences onLineTimeSp = NorroViaManager.getGameActivity().getSharedPreferences("saveOnLineTime", Context.MODE_PRIVATE);
        if (null != onLineTimeSp) {
            String start_time = onLineTimeSp.getString("gameStartTime", "");
            String online_time = onLineTimeSp.getString("onLineTime", "");
            if (!"".equals(start_time)) {
                //用户数据统计
                ULAccountTask.postData(String.valueOf(ULAccountType.ULA_GAME_USER_ONLINE_TIME), start_time, online_time);
                //阿里云统计
                ULEventDispatcher.getInstance().dispatchEventWith("eventJinkeAliyunTask", "gameOnlineTime", start_time, online_time);
                SharedPreferences.Editor spe = onLineTimeSp.edit();
                // Clears both keys after reporting, so the same session is sent only once.
                spe.clear().apply();
            }
        }
    }

    private void addListener() {
        // The destroy event runs `appDestroy`, which settles the online time and then stops the
        // timer and both threads.
        ULEventDispatcher.getInstance().addEventListener("eventULAccountServiceDestroy", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                appDestroy();
            }
        });
    }

    public void createTaskThread() {
        // 创建一个线程用以读数据库
        readHandlerThread = new HandlerThread("read-handler-thread");
        readHandlerThread.start();
        // The read thread handles only what 0, the flush; it runs from timer ticks and from the
        // threshold check on the write thread.
        readHandler = new Handler(readHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                log("消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 0:
                        try {
                            if (null == ulAccountDBManager) {
                                ulAccountDBManager = ULAccountDBManager.getInstance(NorroViaManager.getGameActivity());
                            }
                            // Only the size and order of the returned list are used here; the id
                            // of its last element is what gets passed to `deleteData` below.
                            upDataBeanList = ulAccountDBManager.getCountUpData();
                            if (null != upDataBeanList && upDataBeanList.size() > 0) {
                                if (null != postJsonArray) {
                                    // Starts a fresh array for each batch, so records from an
                                    // earlier flush are never sent twice.
                                    postJsonArray = null;
                                    postJsonArray = new JsonArray();
                                }
                                for (ULAccountBean b: upDataBeanList) {
                                    // Each stored row is a JSON object string written by write
                                    // case 0 or 1, and is parsed back before being added to the
                                    // batch.
                                    postJsonArray.add(JsonObject.readFrom(b.getUpData()));
                                }
                                requestPost(postJsonArray.toString());
                                // The delete runs right after the POST is issued, not when it
                                // finishes; a failed upload is instead reinserted through write
                                // message 0 by `requestPost`.
                                ulAccountDBManager.deleteData(upDataBeanList.get(upDataBeanList.size() - 1).getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // 创建第二条线程用以写数据库
        writeHandlerThread = new HandlerThread("write-handler-thread");
        writeHandlerThread.start();
        // The write thread owns every insert: what 0 reinserts a failed batch, 1 stores a new
        // record and 2 creates the database manager.
        writeHandler = new Handler(writeHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                log("消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                Bundle data = msg.getData();
                switch (msg.what) {
                    // `upDataStr` is the JSON array text of a batch that failed to upload; each
                    // element is stored again as a separate row.
                    case 0:
                        try {
                            String upDataStr = data.getString("upDataStr");
                            JsonArray jsonArray = JsonArray.readFrom(upDataStr);
                            for (JsonValue jv : jsonArray) {
                                ulAccountDBManager.addData(jv.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Needs at least one argument, the numeric event type. A non-numeric type
                    // makes `Integer.valueOf` throw inside `assembleJsonData`, and the catch below
                    // drops that record.
                    case 1:
                        try {
                            String[] postDataArray = data.getStringArray("postDataArray");
                            if (postDataArray != null && postDataArray.length >= 1) {
                                JsonObject postDataJson = assembleJsonData(postDataArray);
                                if (null == ulAccountDBManager) {
                                    ulAccountDBManager = ULAccountDBManager.getInstance(NorroViaManager.getGameActivity());
                                }
                                long dataCount = ulAccountDBManager.addData(postDataJson.toString());
                                log("数据库总条数:"+dataCount);
                                // Only the first stored record starts the timer, because
                                // `startTimerTask` does nothing once `mTimer` exists.
                                startTimerTask();
                                // Example: if this insert brings the table to 100 rows,
                                // `dataCount` is 100 and a flush is requested immediately.
                                if (dataCount >= ACCOUNT_DATA_THRESHOLD) {
                                    Message msg1 = Message.obtain();
                                    msg1.what = 0;
                                    readHandler.sendMessage(msg1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        ulAccountDBManager = ULAccountDBManager.getInstance(NorroViaManager.getGameActivity());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Marks the start of a foreground period; `appOffline` and `appDestroy` measure from this
     * timestamp.
     */
    public static void appOnline() {
        onResumeTime = System.currentTimeMillis();
        log("appOnline");
    }

    public static void appOffline() {
        log("appOffline");
        onPauseTime = System.currentTimeMillis();
        // Elapsed milliseconds; resuming at 10:00:00 and pausing at 10:05:30 gives 330000, which
        // is reported as "330" seconds.
        long onlineTime = (onPauseTime - onResumeTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String start = sdf.format(new Date(onResumeTime));
        String last = sdf.format(new Date(onPauseTime));
        ULLog.e(TAG, "onResumeTime: " + start + " \nonPauseTime: " + last + "\nonlineTime: " + onlineTime);
        // Only periods between 0 and one day are reported, so a pause with no matching resume, or
        // a clock change, is ignored.
        if (0 < onlineTime && onlineTime < (1000 * 60 * 60 * 24)) {
            //用户数据统计 在线时长为正常范围 1天
            ULAccountTask.postData(String.valueOf(ULAccountType.ULA_GAME_USER_ONLINE_TIME), gameStartTime, String.valueOf(onlineTime / 1000));

            //阿里云数据统计
            ULEventDispatcher.getInstance().dispatchEventWith("eventJinkeAliyunTask", "gameOnlineTime", gameStartTime, String.valueOf(onlineTime / 1000));
        }
    }

    public void appDestroy() {
        log("appDestroy");
        // A positive difference means the last pause came after the last resume, so `appOffline`
        // has already reported the session and nothing is saved.
        if (0 < (onPauseTime - onResumeTime)) {
            //应用正常退出在线时长,暂停时 appOffline 已上报,不再保存
            long onlineTime = (onPauseTime - onResumeTime) / 1000;
            log("应用正常退出在线时长:" + onlineTime + "s");

        } else {
            long onDestroyTime = System.currentTimeMillis();
            // No pause followed the last resume, so the session is measured up to now, in seconds.
            long onlineTime = (onDestroyTime - onResumeTime) / 1000;
            log("应用正常退出在线时长:" + onlineTime + "s");
            //用户数据统计的在线时长为0～1天的时长为有效数据可用
            if (0 < onlineTime && onlineTime < 60 * 60 * 24) {
                saveOnLineTimeBySP(String.valueOf(onlineTime));
            }

        }
        recycleRes();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        // Tells the system not to recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    /**
     * Stops the timer before quitting the read looper, so no more flushes are queued, then clears
     * the static handlers that posting code checks for null.
     */
    private void recycleRes() {
        postJsonArray = null;
        mTimerTask.cancel();
        mTimerTask = null;
        mTimer.cancel();
        mTimer = null;
        readHandlerThread.getLooper().quit();
        readHandlerThread.quit();
        readHandler = null;
        readHandlerThread = null;
        writeHandlerThread.getLooper().quit();
        writeHandlerThread.quit();
        writeHandler = null;
        writeHandlerThread = null;
        ULAccountDBManager.onClearDB();
        ulAccountDBManager = null;
    }

    /**
     * 组装上传的json数据
     */
    private JsonObject assembleJsonData(String[] strArray) {
        // Builds {"typeid": accountId-type, "updata": [...]}. The array always starts with time,
        // user id_channel and `ULCop.signmd5`. Launch records then add device and app fields, and
        // every record ends with version fields. Example: args ["4","a","b","c"] give [time,
        // user_channel, sign, "a", "b", cop_version, sdkVersion, "c"].
        JsonObject jsonObject = new JsonObject();
        String copGameId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "cop_game_id", "-1");
        String accountId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_account_id", "0");
        String copChannelId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "cop_channel_id", "-1");
        JsonArray mJsonArray = new JsonArray();
        // Combines the configured account id with the event type, so "0-1" results when the id is
        // missing and the type is 1.
        jsonObject.set("typeid", accountId + "-" + strArray[0]);

        //添加上报时间
        Date date = new Date(System.currentTimeMillis()); // 此处时间为毫秒
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String upDataTime = simpleDateFormat.format(date);
        mJsonArray.add(upDataTime);

        mJsonArray.add(ULGetDeviceId.getUserId(NorroViaManager.getGameActivity()) + "_" + copChannelId);
        mJsonArray.add(ULCop.signmd5);
        // Matches "gameStart" in any position, including index 0, so any event carrying that
        // string gets the launch fields.
        boolean gameStart = Arrays.asList(strArray).contains("gameStart");
        if (gameStart) {
            gameStartTime = simpleDateFormat.format(date);
            //游戏启动快速打点
            ULEventDispatcher.getInstance().dispatchEventWith("eventJinkeAliyunTask", "gameStart", gameStartTime);
            // These eight values sit between the signature and the caller's arguments, in this
            // fixed order.
            mJsonArray.add(ULTool.getIMSI(NorroViaManager.getGameActivity()));
            mJsonArray.add(ULTool.getSimSerialNumber(NorroViaManager.getGameActivity()));
            mJsonArray.add(ULTool.getApplicationName(NorroViaManager.getGameActivity()));
            mJsonArray.add(copGameId);
            mJsonArray.add(ULTool.getProvidersName(NorroViaManager.getGameActivity()));
            mJsonArray.add(copChannelId);
            mJsonArray.add(ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "cop_version", ""));
            mJsonArray.add(Build.VERSION.RELEASE);
        }
        if (strArray.length > 1) {
            if (Integer.valueOf(strArray[0]) == ULAccountType.ULA_GAME_COP_REQUEST) {
                // Cop request records keep their last argument back, so it can be appended after
                // the version fields at the end.
                for (int i = 1; i < strArray.length - 1; i++) {
                    mJsonArray.add(strArray[i]);
                }
            } else if (Integer.valueOf(strArray[0]) == ULAccountType.ULA_GAME_ADV_INFO) {
                // Ad records hold back their final four arguments; with six args the loop adds
                // only index 1, and indices 2 to 5 are appended later.
                for (int i = 1; i < strArray.length - 4; i++) {
                    mJsonArray.add(strArray[i]);
                }
            } else {
                // Other types copy every argument after the type, in order; for the launch record
                // this adds "gameStart" itself.
                for (int i = 1; i < strArray.length; i++) {
                    mJsonArray.add(strArray[i]);
                }
            }
        }
        // Launch records end with IMEI and SDK version. All others end with cop version and SDK
        // version, plus any type-specific fields after them.
        if (gameStart) {
            mJsonArray.add(ULTool.getIMEI(NorroViaManager.getGameActivity()));
            mJsonArray.add(ULConfig.getSdkVersion());
        } else {
            mJsonArray.add(ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "cop_version", ""));
            mJsonArray.add(ULConfig.getSdkVersion());
            if (Integer.valueOf(strArray[0]) == ULAccountType.ULA_GAME_USER_EVENT) {
                mJsonArray.add(ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "channel_name", ""));
            }
            if (Integer.valueOf(strArray[0]) == ULAccountType.ULA_GAME_COP_REQUEST) {
                mJsonArray.add(strArray[strArray.length - 1]);
            }
            //上报广告数据多添加4个字段
            if (Integer.valueOf(strArray[0]) == ULAccountType.ULA_GAME_ADV_INFO) {
                // With length n, this appends indices n-4 to n-1, the four arguments held back in
                // the first loop.
                for (int i = strArray.length - 4; i < strArray.length; i++) {
                    mJsonArray.add(strArray[i]);
                }
            }
        }
        jsonObject.set("updata", mJsonArray);
        log("postData:" + jsonObject.toString());
        return jsonObject;
    }

    /**
     * Uploads one batch as the "updata" parameter. The batch is written back through write message
     * 0 when there is no network, when the response is null or not exactly "Successful", or when
     * the request fails.
     */
    private void requestPost(final String upDataStr) {
        log("requestPost--:" + upDataStr);
        if (!ULTool.isNetworkAvailable(NorroViaManager.getGameActivity())) {
            log("requestPost--当前网络不可用，无法上报数据");
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("upDataStr", upDataStr);
            msg.setData(bundle);
            msg.what = 0;
            if (writeHandler != null) {
                writeHandler.sendMessage(msg);
            }
        } else {
            ULOkgoUtils.doPost(accountAddr,
                    NorroViaManager.getGameActivity(),
                    "updata",
                    upDataStr,
                    ULOkgoUtils.getStringCallback(new ULIOkgo() {
                        @Override
                        public void onSuccess(Object o, Call call, Response response) {
                            log("requestPost--请求成功");
                            // A success call with no body is treated as a failure, so the batch is
                            // stored for a later flush.
                            if (o == null) {
                                Message msg = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putString("upDataStr", upDataStr);
                                msg.setData(bundle);
                                msg.what = 0;
                                if (writeHandler != null) {
                                    writeHandler.sendMessage(msg);
                                }
                            } else {
                                String s = (String) o;
                                // Any reply other than exactly "Successful" keeps the batch for a
                                // retry; only that reply discards it.
                                if (!"Successful".equals(s)) {
                                    Message msg = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("upDataStr", upDataStr);
                                    msg.setData(bundle);
                                    msg.what = 0;
                                    if (writeHandler != null) {
                                        writeHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            log("requestPost--数据统计请求异常:" + e);
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("upDataStr", upDataStr);
                            msg.setData(bundle);
                            msg.what = 0;
                            if (writeHandler != null) {
                                writeHandler.sendMessage(msg);
                            }
                        }
                    }));
        }
    }

    /**
     * Starts the single periodic flush with zero delay; a Timer can be scheduled only once, so
     * later calls are skipped while `mTimer` is set.
     */
    private void startTimerTask() {
        log("startTimerTask");
        if (mTimer == null) {
            mTimer = new Timer();
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        // Runs on the timer's own thread; it only posts what 0, so the database
                        // work stays on the read thread.
                        readHandler.sendMessage(msg);
                    }
                };
            }
            TIMER_LOOP_TIME =ULCop.getCopInt(ULCop.ACCOUNT_LOOP_TIMEOUT, 20*1000);
            // A configured zero or negative period would make `schedule` throw, so it falls back
            // to 20 seconds.
            if(TIMER_LOOP_TIME <=0){
                TIMER_LOOP_TIME=20*1000;
            }
            mTimer.schedule(mTimerTask, TIMER_DELAY_TIME, TIMER_LOOP_TIME);
        }
    }

    /**
     * Writes the session start and length in seconds; the next `onCreate` reads both keys, reports
     * them and clears them.
     */
    private void saveOnLineTimeBySP(String onLineTime) {
        SharedPreferences onLineTimeSp = NorroViaManager.getGameActivity().getSharedPreferences("saveOnLineTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = onLineTimeSp.edit();
        spe.putString("gameStartTime", gameStartTime);
        spe.putString("onLineTime", onLineTime);
        spe.apply();
    }
}
