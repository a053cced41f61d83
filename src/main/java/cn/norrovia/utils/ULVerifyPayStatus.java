/*
 * Gates a payment request on a cooldown since the last accepted request and on a daily spending
 * cap, and keeps each day's running total. VerifyStatus is called before paying and addPaySum
 * after a payment succeeds. Totals sit in the game activity's preferences under a yyyyMMdd key,
 * and prices come from the base pay info looked up by payId. A refusal sends the request fields
 * back to payResult with code 0 and a msg.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULCmd;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseSdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 支付前校验:支付冷却时间、每日支付限额
 */
public class ULVerifyPayStatus {
    private static final String TAG = "ULVerifyPayStatus";
    private static final String SP_NAME = "ul_pay_sum";

    // 上一次通过校验的支付时间
    private static long lastPayTime = 0;

    /**
     * 校验是否可以支付,不可以时回调 /c/payResult code 0
     */
    public static boolean VerifyStatus(JsonValue parms) {
        // Null or non-object input becomes an empty object, so payId is "" and the price counts as
        // 0.
        JsonObject json = (parms == null || !parms.isObject()) ? new JsonObject() : parms.asObject();
        long now = System.currentTimeMillis();
        // 1 支付冷却,0为不冷却
        if (!ULCop.getCopBoolean(ULCop.CLOSE_PAY_CD_SYSTEM, false)) {
            int payCd = ULCop.getCopInt(ULCop.REQUEST_PAY_CD, 0);
            // Both times are in milliseconds. With payCd 3000 and a request 1000 ms after the last
            // accepted one, 1000 < 3000, so it is refused. A lastPayTime of 0 means nothing has
            // been accepted yet, so the first request always passes this check.
            if (payCd > 0 && lastPayTime > 0 && now - lastPayTime < payCd) {
                refuse(json, "pay too frequently");
                return false;
            }
        }
        // 2 每日限额(分),0为不限
        if (!ULCop.getCopBoolean(ULCop.CLOSE_PAY_LIMIT, false)) {
            int dayLimit = ULCop.getCopInt(ULCop.PAY_BY_DAY_LIMIT, 0);
            int price = getPrice(ULTool.GetJsonVal(json, "payId", ""));
            // A total that lands exactly on the limit is allowed. With a limit of 1000, 800
            // already paid and a price of 300, the total is 1100 > 1000, so the request is
            // refused.
            if (dayLimit > 0 && getPaySum() + price > dayLimit) {
                refuse(json, "pay over day limit");
                return false;
            }
        }
        // Set only after both checks pass, so refused requests do not restart the cooldown. It
        // marks the time of the check, not of payment success.
        lastPayTime = now;
        return true;
    }

    /**
     * 支付成功后累加当日支付金额
     */
    public static void addPaySum(String payId) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            ULLog.e(TAG, "addPaySum: gameActivity is null");
            return;
        }
        // An unknown payId adds 0, and without an activity nothing is recorded.
        int sum = sp.getInt(getToday(), 0) + getPrice(payId);
        sp.edit().putInt(getToday(), sum).apply();
        ULLog.i(TAG, "addPaySum: " + payId + " today:" + sum);
    }

    private static void refuse(JsonObject parms, String msg) {
        ULLog.e(TAG, "VerifyStatus: " + msg);
        JsonObject result = ULTool.copyJsonObject(parms);
        result.set("code", 0);
        result.set("msg", msg);
        NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_PAYRESULT, result);
    }

    // 当日已支付金额(分)
    private static int getPaySum() {
        SharedPreferences sp = getSp();
        // Without an activity this returns 0, so the limit check only sees this price.
        return sp == null ? 0 : sp.getInt(getToday(), 0);
    }

    // 计费点价格(分)
    private static int getPrice(String payId) {
        JsonObject payInfo = ULModuleBaseSdk.getBasePayInfo();
        JsonObject payIdObj = payInfo == null ? null : ULTool.GetJsonValObject(payInfo, payId, null);
        // A missing pay info or payId, or a price that is not an integer, all give 0.
        if (payIdObj == null) {
            return 0;
        }
        try {
            return Integer.parseInt(ULTool.GetJsonVal(payIdObj, "price", "0"));
        } catch (NumberFormatException e) {
            ULLog.e(TAG, "getPrice: price error " + payId);
            return 0;
        }
    }

    private static SharedPreferences getSp() {
        Activity activity = NorroViaManager.getGameActivity();
        return activity == null ? null : activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String getToday() {
        // The key changes at local midnight, which starts a new day's total. Locale.US keeps the
        // digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
