/*
 * Pools native ad responses per parameter string and hands them to queued game callbacks.
 * getAdvItem picks one parameter from an ad id's "|"-separated list, queues the callback under it,
 * and calls tryGetItem. tryGetItem reuses the unexpired in-use response, else takes one from the
 * cache queue, else starts one load through an item made by the provider. The shared advCallback
 * pushes loaded responses into the cache and re-runs tryGetItem, or fails the waiters. setActivity
 * must be called before the first load of a parameter, and every map is keyed by the chosen
 * parameter string.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.util.Log;

import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.core.myinterface.ULINativeAdvItemProvider;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ULNativeAdvItemCacher {



    public final static String TAG = "ULNativeAdvItemCacher";

    /**
     * When true, printDebug forwards its messages to ULLog.i.
     */
    public static boolean debug = true;
    /**
     * One ad item per parameter string, created on first load and reused afterwards.
     */
    private HashMap<String,ULINativeAdvItem> nativeAdvItemMap = new HashMap<>();
    private HashMap<String,Queue<Object>> nativeResponseCacheQueueMap = new HashMap<>();
    /**
     * Response currently handed out per parameter, valid until the absolute millisecond time
     * stored in nativeResponseUsingTimeOutMap.
     */
    private HashMap<String,Object> nativeResponseUsingMap = new HashMap<>();
    private HashMap<String,Long> nativeResponseUsingTimeOutMap = new HashMap<>();
    /**
     * True while a load for the parameter is pending, so repeated requests wait instead of loading
     * again.
     */
    private HashMap<String,Boolean> requestingMap = new HashMap<>();
    private HashMap<String,Queue<CacheCallback>> nativeAdvCallbackQueueMap = new HashMap<>();
    /**
     * Last parameter chosen for each ad id, read by pollUsingItem.
     */
    private HashMap<String,String> randomParamAdvIdMap = new HashMap<>();
    private JsonObject advInfoObj = null;
    private JsonObject paramListObj = null;

    private Activity showActivity = null;
    private ULINativeAdvItemCallback advCallback = null;
    private ULINativeAdvItemProvider nativeAdvItemProvider = null;

    /**最多缓存广告回调点，超过时间则不可再使用**/
    public final static int DEFAULT_NATIVE_RESPONSE_CACHE_TIMEOUT = 15000;
    public final static int MAX_NATIVE_RESPONSE_CACHE_TIMEOUT = 30000;
    /**
     * Replaced in the constructor by the value read from ULCop.
     */
    private int responseCacheTimeout = MAX_NATIVE_RESPONSE_CACHE_TIMEOUT;

    /**回调**/
    private HashMap<CacheCallback,JsonObject> nativeCallBackJsonMap = new HashMap<>();

    public ULNativeAdvItemCacher(JsonObject _advInfoObj,JsonObject _paramListObj,ULINativeAdvItemProvider provider){
        //获取广告池资源保留时间
        responseCacheTimeout = ULCop.getCopIntRange(ULCop.ADV_NATIVE_RESPONSE_CACHE_TIMEOUT,DEFAULT_NATIVE_RESPONSE_CACHE_TIMEOUT,0,MAX_NATIVE_RESPONSE_CACHE_TIMEOUT);
        Log.e(TAG,"ULNativeAdvItemCacher set responseCacheTimeout :"+responseCacheTimeout);
        init(_advInfoObj,_paramListObj,provider);
    }

    private void init(JsonObject _advInfoObj,JsonObject _paramListObj,ULINativeAdvItemProvider provider){
        if(_paramListObj==null){
            Log.e(TAG,"init : _paramListObj Is Null Return !");
            return;
        }
        // Serialising and re-parsing gives private copies, so the removals below leave the
        // caller's objects unchanged.
        advInfoObj = JsonObject.readFrom(_advInfoObj.toString());
        paramListObj = JsonObject.readFrom(_paramListObj.toString());
        nativeAdvItemProvider = provider;
        //从参数列表中删除掉搜索不到的advid
        List<String> list = advInfoObj.names();
        // The names are copied into an array first, so removing keys inside the loop does not
        // disturb the list being iterated.
        String[] keys = new String[list.size()];
        list.toArray(keys);
        for(int i=0;i<keys.length;++i){
            String key = keys[i];
            if(paramListObj.get(key)==null){
                Log.e(TAG,String.format("init : Advid %s Has None NativeAdvParams, Ignore This Advid !",key));
                advInfoObj.remove(key);
            }
        }
        // A single callback instance is shared by every ad item this cacher creates.
        advCallback = new ULINativeAdvItemCallback() {
            @Override
            public void onGetItemSuccessed(JsonObject gameJson, Object response, String advParam) {
                Queue<Object> cacheQueue = getNativeResponseCacheQueue(advParam);
                // The response is cached even when nobody is waiting, so a later getAdvItem can
                // use it without loading.
                cacheQueue.offer(response);
                Boolean requestingFlag = requestingMap.get(advParam);
                // Only a pending request triggers dispatch; tryGetItem then finds the response in
                // the cache and serves the queued callbacks.
                if(requestingFlag!=null&&requestingFlag){
                    requestingMap.remove(advParam);
                    tryGetItem(advParam,gameJson);
                }
            }

            @Override
            public void onGetItemFailed(JsonObject gameJson, Object response, String advParam,Object error) {
                // A failure while a request is pending fails every callback queued for this
                // parameter.
                Boolean requestingFlag = requestingMap.get(advParam);
                if(requestingFlag!=null&&requestingFlag){
                    requestingMap.remove(advParam);
                    callFailed(advParam,error);
                }
            }
        };
    }

    public void setActivity(Activity sActivity){
        showActivity = sActivity;
    }

    private Queue<Object> getNativeResponseCacheQueue(String advParam){
        Queue<Object> queue = nativeResponseCacheQueueMap.get(advParam);
        if(queue==null){
            queue = new LinkedList<>();
            nativeResponseCacheQueueMap.put(advParam,queue);
        }
        return queue;
    }

    private Queue<CacheCallback> getCallbackQueue(String advParam){
        Queue<CacheCallback> queue = nativeAdvCallbackQueueMap.get(advParam);
        if(queue==null){
            queue = new LinkedList<>();
            nativeAdvCallbackQueueMap.put(advParam,queue);
        }
        return queue;
    }

    public void getAdvItem(String advId, JsonObject gameJson,CacheCallback callback){
        //根据广告ID获取参数列表
        JsonValue param = paramListObj.get(advId);
        if(param==null){
            Log.e(TAG,String.format("getAdvItem : Advid %s Has None NativeAdvParams, Ignore This Advid !",advId));
            // The callback fails at once and is never queued.
            callback.onGetAdItemFailed(gameJson,null,"param is null");
            return;
        }
        //向参数列表中随机取参数
        String paramString = ULTool.getRandomParamBySplit(param.asString(),"\\|");
        //给当前广告id和参数做缓存
        randomParamAdvIdMap.put(advId,paramString);
        //将回调句柄缓存进map
        nativeCallBackJsonMap.put(callback,gameJson);
        Queue<CacheCallback> queue = getCallbackQueue(paramString);
        //将回调句柄缓存进队列
        queue.offer(callback);
        //尝试获取广告资源
        tryGetItem(paramString,gameJson);
    }

    private void tryGetItem(String paramString, JsonObject gameJson){
        printDebug("tryGetItem "+paramString);
        Object response = nativeResponseUsingMap.get(paramString);
        Long timeOutTick = nativeResponseUsingTimeOutMap.get(paramString);
        //如果正在使用的广告位资源不存在或者已经过期，则去缓存池中获取
        if(response==null||(timeOutTick != null && timeOutTick<System.currentTimeMillis())){
            response = getNativeResponseCacheQueue(paramString).poll();
            //如果缓存池无资源，则去请求加载广告
            if(response==null){
                Boolean requestingFlag = requestingMap.get(paramString);
                //如果正在请求中，则继续等待，不再重复请求
                if(requestingFlag!=null&&requestingFlag){
                    return;
                }
                //正常则开始请求
                requestingMap.put(paramString,true);
                //获取广告实例
                ULINativeAdvItem advItem = nativeAdvItemMap.get(paramString);
                //如果广告实例不存在，则初始化该实例，同时使用activity
                if(advItem==null){
                    //如果activity为空，则直接回调失败
                    if(showActivity==null){
                        Log.e(TAG,"tryGetItem showActivity Is Null,Ignore This Request! Please Use Function setActivity!");
                        // The flag is cleared so a later call can retry after setActivity.
                        requestingMap.remove(paramString);
                        callFailed(paramString,"showActivity is null");
                        return;
                    }
                    advItem = nativeAdvItemProvider.getItem(showActivity,paramString,advCallback);
                    nativeAdvItemMap.put(paramString,advItem);
                }
                // 加载广告如果成功，则动作会在callback中执行
                advItem.load(gameJson);
                return;
            }
            //从缓存池取到资源则将广告资源放入使用池中
            nativeResponseUsingMap.put(paramString, response);
            //同时设置其过期时间
            nativeResponseUsingTimeOutMap.put(paramString,System.currentTimeMillis()+responseCacheTimeout);
        }
        // Every callback waiting on this parameter receives the same response object.
        callSuccess(paramString,response);
    }

    private void callSuccess(String advParam,Object response){
        printDebug("tryGetItem callSuccess "+advParam);
        Queue<CacheCallback> queue = getCallbackQueue(advParam);
        CacheCallback callback;
        JsonObject gameJson;
        // Drains the whole queue; an empty queue does nothing.
        while((callback = queue.poll())!=null){
            gameJson = nativeCallBackJsonMap.get(callback);
            nativeCallBackJsonMap.remove(callback);
            callback.onGetAdItem(gameJson,response);
        }
    }

    private void callFailed(String advParam,Object error){
        printDebug("tryGetItem callFailed "+advParam);
        Queue<CacheCallback> queue = getCallbackQueue(advParam);
        CacheCallback callback;
        JsonObject gameJson;
        while((callback = queue.poll())!=null){
            gameJson = nativeCallBackJsonMap.get(callback);
            nativeCallBackJsonMap.remove(callback);
            // The response argument is always null on failure.
            callback.onGetAdItemFailed(gameJson,null,error);
        }
    }

    /**
     * Returns null when no parameter was chosen for the ad id or nothing is in use. Removing the
     * response makes the next tryGetItem take a fresh one from the cache, while its old timeout
     * entry stays in place.
     */
    public Object pollUsingItem(String advId){
        Object response;
        String paramString = randomParamAdvIdMap.get(advId);
        if(paramString==null){
            ULLog.e(TAG,String.format("getNativeResponseUsingMap : Advid %s Has None randomParam, Ignore This Advid !",advId));
            response = null;
        }else{
            response = nativeResponseUsingMap.get(paramString);
            nativeResponseUsingMap.remove(paramString);
        }
        return response;
    }

    public static void printDebug(String content){
        if(debug){
            ULLog.i(TAG,content);
        }
    }

    /**
     * Implemented by the game side; exactly one of the two methods is called per queued request.
     */
    public interface CacheCallback{
        void onGetAdItem(JsonObject gameJson,Object response);
        void onGetAdItemFailed(JsonObject gameJson,Object response ,Object error);
    }
}
