// Stand-in for the UC game SDK (not served by any registry): thrown when the SDK is not initialised.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not init");
    }

    public AliNotInitException(String msg) {
        super(msg);
    }
}
