package cn.norrovia.core;

import static cn.norrovia.core.AdvGame.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import cn.norrovia.WithStandInServer;
import cn.norrovia.example.ExampleRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

/** /c/ulWebView (its close button, one at a time, downloads) and /c/openUlMoreGame. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends WithStandInServer {
    /**
     * Its file name, h5ad.html, is also the name the download test looks for in Downloads.
     */
    private static final String AD = "http://127.0.0.1:8611/h5ad.html";

    @Before
    public void startGame() {
        AdvGame.freshCop();
        AdvGame.launchOnce();
    }

    @After
    public void closeWebViews() {
        // Cleanup is needed because a web view left open would make the next test's open be
        // refused.
        for (WebView webView : AdvGame.webViews()) {
            AdvGame.close(webView);
        }
    }

    private static WebView open(String url) {
        // The URL is pasted unescaped into the JSON text, so it must not contain a double quote.
        assertTrue(api("{\"cmd\":\"/c/ulWebView\",\"data\":{\"url\":\"" + url + "\"}}").isEmpty());
        List<WebView> webViews = AdvGame.webViews();
        assertEquals(1, webViews.size());
        return webViews.get(0);
    }

    /** The URL over the game, a second one refused with the code's log line, the close button removes it. */
    @Test
    public void webViewShowsUrlOneAtATimeAndCloses() {
        WebView webView = open(AD);
        assertEquals(AD, shadowOf(webView).getLastLoadedUrl());
        // A second open is refused, so the first web view stays the only one and the warning is
        // logged under the tag ULWebView.
        assertEquals(webView, open("http://127.0.0.1:8611/moregame.html"));
        assertTrue(ShadowLog.getLogsForTag("ULWebView").stream().anyMatch(log -> log.msg.equals("ulWebView----Warning:已有webView展示中")));
        AdvGame.close(webView);
        assertTrue(AdvGame.webViews().isEmpty());
    }

    /** Back goes one page back (on key down only) and other keys reach the page; a store link with no store app opens nothing. */
    @Test
    public void backKeyGoesBackOncePerPressAndStoreLinkWithoutStoreIsIgnored() {
        WebView webView = open(AD);
        // The key listener is read through View's private ListenerInfo, because View has no getter
        // for it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        shadowOf(webView).setCanGoBack(true);
        // The key down and the key up are both consumed, but goBack runs only once, on the down
        // event.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Other keys return false, so the WebView itself handles them.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, as with no store app installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The proxy returns the market Uri from any method, which fits only getUrl.
        WebResourceRequest storeLink = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("market://details?id=cn.norrovia.other"));
        // A return of true means the WebView does not load the link itself, even though no
        // activity opened it.
        assertTrue(new ULWebView().shouldOverrideUrlLoading(webView, storeLink));
    }

    /** A download link goes through ULDownloaderTask into the public Downloads folder. */
    @Test
    public void downloadLinkGoesToDownloads() throws Exception {
        // The public Downloads folder is used only while external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Starts a download of AD with the text/html mime type and a content length of 0.
        shadowOf(open(AD)).getDownloadListener().onDownloadStart(AD, "", "", "text/html", 0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "h5ad.html");
        String body = "";
        // The file is written asynchronously, so the loop settles the run up to 40 times until the
        // closing tag has arrived.
        for (int i = 0; i < 40 && !body.contains("</html>"); i++) {
            ExampleRun.settle();
            body = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        }
        assertTrue(body, body.contains("stand-in h5 ad"));
    }

    @Test
    public void moreGamesOpensCopUrlAndNothingWithoutOne() {
        // /c/openUlMoreGame gives the game no answer and opens the cop's url_more_game in one web
        // view.
        assertTrue(api("{\"cmd\":\"/c/openUlMoreGame\"}").isEmpty());
        List<WebView> webViews = AdvGame.webViews();
        assertEquals(1, webViews.size());
        assertEquals("http://127.0.0.1:8611/moregame.html", shadowOf(webViews.get(0)).getLastLoadedUrl());
        AdvGame.close(webViews.get(0));
        // Removing the key from ULCop's live object makes the next call open no web view.
        ULCop.getCopJsonObject().remove("url_more_game");
        api("{\"cmd\":\"/c/openUlMoreGame\"}");
        assertTrue(AdvGame.webViews().isEmpty());
    }
}
