// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the factory of the SDK object.
package cn.sirius.nga;

public class NGASDKFactory {
    private static NGASDK sdk = null;

    public static synchronized NGASDK getNGASDK() {
        if (sdk == null) {
            sdk = new NGASDK();
        }
        return sdk;
    }
}
