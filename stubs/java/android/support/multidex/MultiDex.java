// Stand-in for Google's support library MultiDex (com.android.support:multidex, not served by Maven Central): nothing to do on API 21+.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        // API 21+ 的系统自己加载多个dex，无需处理
    }
}
