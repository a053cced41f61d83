// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): init and ad loading, callbacks posted in order on the main looper.
package cn.sirius.nga;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.sirius.nga.properties.NGAdListener;

import java.util.Map;

public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable e);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    NGASDK() {
    }

    /** appId empty -> fail, else success. */
    public void init(Activity activity, Map<String, Object> args, final InitCallback callback) {
        Object appId = args == null ? null : args.get("appId");
        final boolean ok = appId != null && !"".equals(appId.toString());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.success();
                } else {
                    callback.fail(new IllegalArgumentException("appId is empty"));
                }
            }
        });
    }

    /** empty placement id -> onErrorAd; else onRequestAd, onReadyAd(controller) (a splash then shows and closes itself). */
    public void loadAd(NGAProperties properties) {
        final NGAdListener listener = properties.getListener();
        if (listener == null) {
            return;
        }
        String posId = properties.getPosId();
        if (posId == null || "".equals(posId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorAd(-1, "posId is empty");
                }
            });
            return;
        }
        final NGAdController controller;
        if (properties instanceof NGAVideoProperties) {
            controller = newVideoController((NGAVideoListener) listener);
        } else if (properties instanceof NGAInsertProperties) {
            controller = newInsertController((NGAInsertListener) listener);
        } else {
            controller = new NGAdController() {
            };
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestAd();
                listener.onReadyAd(controller);
            }
        });
        if (properties instanceof NGAWelcomeProperties) {
            // 开屏广告自己展示并关闭
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onShowAd();
                    listener.onCloseAd();
                }
            });
        }
    }

    private NGAVideoController newVideoController(final NGAVideoListener listener) {
        return new NGAVideoController() {
            @Override
            public void showAd() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShowAd();
                        listener.onCompletedAd();
                        listener.onCloseAd();
                    }
                });
            }

            @Override
            public void destroyAd() {
            }
        };
    }

    private NGAInsertController newInsertController(final NGAInsertListener listener) {
        return new NGAInsertController() {
            @Override
            public void showAd() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShowAd();
                        listener.onCloseAd();
                    }
                });
            }

            @Override
            public void cancelAd() {
            }

            @Override
            public void closeAd() {
            }
        };
    }
}
