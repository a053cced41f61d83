// Stand-in for the UC game SDK (not served by any registry): key/value parameters of the SDK calls.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, Object> params = new HashMap<>();

    public SDKParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }
}
