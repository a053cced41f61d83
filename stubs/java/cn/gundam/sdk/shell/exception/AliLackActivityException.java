// Stand-in for the UC game SDK (not served by any registry): thrown when no Activity is given.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }

    public AliLackActivityException(String msg) {
        super(msg);
    }
}
