/*
 * Computes a digest of each signing certificate of the app and returns it as lowercase hex.
 * getSignatures chooses the signingInfo API on Android 9+ and the older signatures field below
 * that. Any failure, such as an unknown algorithm name or a failed package lookup, is logged, and
 * the list gathered so far is returned, possibly empty.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import cn.norrovia.core.ULLog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取应用签名摘要(小写十六进制)
 */
public class ULGetSign {

    private static final String TAG = "ULGetSign";

    /**
     * @param type 摘要算法,如 "MD5"、"SHA1"
     */
    public static List<String> getSignInfo(Context context, String type) {
        List<String> list = new ArrayList<>();
        try {
            Signature[] signs = getSignatures(context);
            if (signs == null) {
                return list;
            }
            for (Signature sign : signs) {
                if (sign == null) {
                    continue;
                }
                // A fresh digest is used for each certificate, so no state carries over between
                // entries.
                MessageDigest digest = MessageDigest.getInstance(type);
                list.add(toHex(digest.digest(sign.toByteArray())));
            }
        } catch (Exception e) {
            ULLog.e(TAG, "getSignInfo failed:" + e);
        }
        return list;
    }

    private static Signature[] getSignatures(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (info == null || info.signingInfo == null) {
                return null;
            }
            return info.signingInfo.getApkContentsSigners();
        }
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return info == null ? null : info.signatures;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps the byte unsigned, so -1 prints as "ff", and %02x pads, so
            // 0x0a prints as "0a". Each byte is always two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
