/*
 * Lays a full-screen web page overlay with a close button over the game activity, and supplies the
 * WebViewClient that handles its navigation. ulWebView builds, on the main thread, a stack of
 * views: parent holds layout, which holds the WebView and the close button, and parent is added
 * over the activity's content. The static parent field allows one overlay at a time; removeWebView
 * detaches it and clears the field so the next call can build another. In landscape the inner
 * layout can be resized and rotated to show the page in portrait, and app-store links are handed
 * to the system instead of loaded.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonValue;

public class ULWebView extends WebViewClient {

    /**
     * Non-null exactly while an overlay is attached; ulWebView refuses to build a second one and
     * removeWebView resets it.
     */
    private static FrameLayout parent = null;
    private static final String TAG = "ULWebView";
    /**
     * Read once when the class is initialized, and used as the host for every overlay built
     * afterwards.
     */
    private static Activity sActivity = NorroViaManager.getGameActivity();
    /**
     * Reread on each show; "1" asks for portrait content when the screen is landscape.
     */
    private static String isportrait = "";

    static public void ulWebView(final JsonValue data) {

        // View creation and addContentView have to run on the UI thread, so the whole build is
        // posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (parent != null) {
                    ULLog.e(TAG, "ulWebView----Warning:已有webView展示中");
                } else {
                    isportrait = ULCop.getCopString(ULCop.WEB_VIEW_PORTRAIT, "1");
                    Display display = sActivity.getWindowManager().getDefaultDisplay();
                    Point outPoint = new Point();
                    // getRealSize includes the area used by on-screen navigation keys, so the
                    // sizes below cover the whole display.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 可能有虚拟按键的情况
                        display.getRealSize(outPoint);
                    } else {
                        // 不可能有虚拟按键
                        display.getSize(outPoint);
                    }

                    final int heightPixels = outPoint.y;
                    final int widthPixels = outPoint.x;

                    // 初始化 parent
                    parent = new FrameLayout(sActivity);
                    // The outer container is transparent so only the page and the button cover the
                    // game.
                    parent.setBackgroundColor(Color.TRANSPARENT);
                    FrameLayout.LayoutParams parentParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);

                    // 初始化 layout
                    final FrameLayout layout = new FrameLayout(sActivity);
                    FrameLayout.LayoutParams layoutParam =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                    layout.setLayoutParams(layoutParam);

                    // 初始化 webview
                    final WebView webView = new WebView(sActivity);
                    FrameLayout.LayoutParams webParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(webParams);

                    // When this dispatch returns true, the default settings in setWebViewSetting
                    // are not applied to this WebView.
                    boolean hasOtherWebViewSetting = ULEventDispatcher.getInstance().dispatchEventWith("eventShowWebView", null);

                    if (!hasOtherWebViewSetting) {
                        setWebViewSetting(webView);//广告web界设定
                    }

                    // 绑定 webview监听
                    webView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            ULLog.i(TAG, keyCode + "");
                            // Back steps through page history while there is any, and the listener
                            // consumes every Back event it receives, so Back never closes the
                            // overlay; only the close button does.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                                webView.goBack();
                            }
                            return keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    });

                    webView.setDownloadListener(new DownloadListener() {

                        @Override
                        public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
                            // Downloads need external storage mounted; otherwise a centred toast
                            // is shown and the URL is dropped.
                            if (!Environment.getExternalStorageState().equals(
                                    android.os.Environment.MEDIA_MOUNTED)) {
                                Toast t = Toast.makeText(sActivity, "需要SD卡。", Toast.LENGTH_LONG);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                                return;
                            }

                            // The download itself is handed to ULDownloaderTask with the URL as
                            // its single argument.
                            ULDownloaderTask task = new ULDownloaderTask(sActivity);

                            task.execute(new String[] { url });

                        }
                    });

                    // Using this class as the client makes shouldOverrideUrlLoading below decide
                    // which links leave the WebView.
                    ULWebView ulWebView = new ULWebView();
                    webView.setWebViewClient(ulWebView);

                    // A missing url key falls back to an empty string instead of throwing.
                    String URL = ULTool.GetJsonVal(data.asObject(), "url", "");

                    webView.loadUrl(URL);

                    TextView imgClose = new TextView(sActivity);

                    // The button size comes from the display height; for example, a landscape
                    // height of 1080 gives closeSize 675, a 67 by 67 px button and 27 px text,
                    // while a portrait height of 1920 gives 960, a 96 px button and 38.4 px text.
                    int closeSize = 0;
                    if (ULTool.isLandscape(sActivity)) {
                        closeSize = heightPixels * 5 / 8;
                    } else {
                        closeSize = heightPixels / 2;
                    }

                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(closeSize / 10, closeSize / 10);
                    // With only a horizontal gravity in a FrameLayout, the button sits at the top
                    // end corner.
                    lp.gravity = Gravity.END;
                    imgClose.setLayoutParams(lp);
                    // 关闭按钮写上字, 字号随按钮大小
                    imgClose.setText("关闭");
                    imgClose.setTextColor(Color.WHITE);
                    imgClose.setGravity(Gravity.CENTER);
                    imgClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeSize / 25f);

                    // The background drawable is looked up by resource name at run time.
                    imgClose.setBackgroundResource(CPResourceUtil.getDrawableId(sActivity,
                            "webview_back"));

                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeWebView();

                        }
                    });

                    // The WebView is added before the button so the button is drawn on top of the
                    // page.
                    layout.addView(webView);
                    layout.addView(imgClose);

                    parent.addView(layout);

                    // 横屏时按配置将内容旋转为竖屏显示
                    if(ULTool.isLandscape(sActivity) && isportrait.equals("1"))
                    {
                        // In landscape with the portrait option, the layout takes swapped
                        // dimensions and is centred by offsets; for example, on a 2400 by 1080
                        // display it becomes 1080 wide and 2400 tall, with X = (2400 - 1080) / 2 =
                        // 660 and Y = (1080 - 2400) / 2 = -660, so its centre lands at (1200,
                        // 540), the screen centre.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(heightPixels, widthPixels);
                        layout.setLayoutParams(params);
                        // The rotation applied depends on which way the device is turned: 90 gives
                        // 270 degrees and 270 gives 90; any other rotation leaves the layout
                        // unrotated.
                        int rotation = sActivity.getWindowManager().getDefaultDisplay().getRotation();
                        if(rotation == Surface.ROTATION_90) {
                            layout.setRotation(270);
                        }
                        if(rotation == Surface.ROTATION_270) {
                            layout.setRotation(90);
                        }
                        layout.setY((heightPixels - widthPixels) / 2);
                        layout.setX((widthPixels - heightPixels) / 2);
                    }

                    // addContentView places parent above the activity's existing content, filling
                    // the window.
                    sActivity.addContentView(parent, parentParams);
                }
            }
        });
    }

    /**
     * Tears down the current overlay on the UI thread; clearing parent is what lets ulWebView show
     * another one.
     */
    private static void removeWebView() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (parent != null) {
                    parent.removeAllViews();
                    parent.removeAllViewsInLayout();
                    // The container parent was added to is looked up at removal time, and parent
                    // is removed from it.
                    ViewGroup p = (ViewGroup)parent.getParent();
                    p.removeView(parent);
                    parent = null;
                }
            }
        });
    }

    /**
     * Applied only when the eventShowWebView dispatch returns false, before the page is loaded.
     */
    private static void setWebViewSetting(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setSavePassword(false);

        // 关闭滚动条
        webview.setVerticalScrollBarEnabled(false);
        // Scroll bars are hidden on both axes.
        webview.setHorizontalScrollBarEnabled(false);

        // 缩放及布局设置
        webview.getSettings().setSupportZoom(true);
        // Wide viewport with overview mode lays pages out at their own width and then scales them
        // to fit the view.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
    }

    // SSL错误交由默认处理(取消加载)
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String rUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rUrl = request.getUrl().toString();
        } else {
            rUrl = request.toString();
        }
        boolean flag = false;
        if (rUrl.contains("market://details") || rUrl.contains("hiapplink://")) {
            Uri uri = Uri.parse(rUrl);
            // 跳转到应用市场的应用详情页
            Intent intent =
                    new Intent(Intent.ACTION_VIEW,
                            uri);
            try {
                NorroViaManager.getGameActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the link, it is only logged, and true is still returned so
                // the WebView still skips it.
                ULLog.e(TAG, "shouldOverrideUrlLoading: 没有可打开 " + rUrl + " 的应用");
            }
            flag = true;
        }
        return flag;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
}
