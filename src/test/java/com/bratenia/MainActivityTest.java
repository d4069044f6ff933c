/*
 * Drives MainActivity under Robolectric against a local version server that is started once for
 * the whole class. Each test launches the activity through StartApp, which waits for the version
 * answer, and then takes the WebView and its "client" JavaScript bridge, calling bridge methods as
 * the page would. loaded() idles the main looper so that queued loads settle before the url is
 * read. Checks also read the download lines the server prints and the intents the app starts.
 */
package com.bratenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bratenia.Activity.HPlayerActivity;
import com.bratenia.net.RequestHelp;
import com.bratenia.utlis.UpdateUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The index url for the device id that StartApp sets, before any phone is appended.
     */
    static final String HOME = RequestHelp.url + "860000000000001";
    static Process server;
    static BufferedReader serverOut;
    MainActivity activity;
    WebView webView;
    MainActivity.MainJavaScript client;

    @BeforeClass
    public static void startServer() throws IOException {
        // Arguments: port 18089, versionNo 2, androidUrl, the dialog text, and isFlag "0" so the
        // update is optional.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/VersionServer.java",
                "18089", "2", "/bratenia.apk", "修复了一些问题", "0").start();
        serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server prints its listening line, so no test runs before it accepts
        // connections.
        serverOut.readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void start() throws InterruptedException {
        start(new Intent());
    }

    void start(Intent intent) throws InterruptedException {
        activity = StartApp.launch(intent);
        webView = activity.findViewById(R.id.main_webview);
        // The object the activity registered under "client". Tests call it directly instead of
        // going through page JavaScript.
        client = (MainActivity.MainJavaScript) shadowOf(webView).getJavascriptInterface("client");
    }

    String loaded() {
        // Runs the posted main-thread work, so getUrl returns the last url actually loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return webView.getUrl();
    }

    @Test
    public void startOpensThePageOfTheLoginState() throws Exception {
        // With no stored login the first page is UNLOGIN, and once it finishes the activity runs
        // getStatus() in the page. A "uni" extra sends the launch to the login page instead.
        assertEquals(RequestHelp.UNLOGIN, loaded());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, RequestHelp.UNLOGIN);
        assertEquals("javascript:getStatus()", loaded());
        start(new Intent().putExtra("uni", "uni"));
        assertEquals(RequestHelp.login, loaded());
    }

    @Test
    public void newerVersionOffersTheUpdateAndCountsTheDownload() throws Exception {
        // The server offers version 2, which is newer than the installed one, so the launch has
        // already shown the update dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits at most about five seconds, 100 rounds of 50 ms, for the server to print, idling
        // the looper each round so Volley can deliver.
        for (int i = 0; i < 100 && !serverOut.ready(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The started intent carries the server's androidUrl prefixed with the base address.
        assertEquals(RequestHelp.http + "/bratenia.apk", next().getDataString());
        assertEquals("downloads of version 2: 1", serverOut.ready() ? serverOut.readLine() : null);
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        // Relaunching with the same versionCode as the server's versionNo must add a log line
        // starting with onResponse but no dialog, so only the dialog from the @Before launch
        // remains.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.bratenia").versionCode = 2;
        start(new Intent());
        assertTrue(ShadowLog.getLogsForTag("").get(1).msg.startsWith("onResponse"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        // isFlag "1" makes the update forced.
        new UpdateUtils(activity).updateAtttention(RequestHelp.http + "/bratenia.apk", "", "1", new Handler());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void loginIsKeptFromThePage() throws Exception {
        // Saving through the bridge makes a relaunch append the phone to the index url, and
        // deleting sends the next launch back to UNLOGIN.
        assertTrue(client.savePhoneAndUid("13800000000", 7));
        start(new Intent());
        assertEquals(HOME + "&phone=13800000000", loaded());
        client.deletePhoneAndUid();
        start(new Intent());
        assertEquals(RequestHelp.UNLOGIN, loaded());
    }

    @Test
    public void pageNavigation() {
        // goback("3") reloads the index, with the phone appended once one is saved.
        client.goback("3");
        assertEquals(HOME, loaded());
        client.savePhoneAndUid("13800000000", 7);
        client.goback("3");
        assertEquals(HOME + "&phone=13800000000", loaded());
        // History ends on the login page, so goback("1") steps back one entry, to HOME.
        for (String page : new String[]{RequestHelp.UNLOGIN, HOME, RequestHelp.login}) {
            shadowOf(webView).pushEntryToHistory(page);
        }
        client.goback("1");
        assertEquals(HOME, loaded());
        // With pageStatus "1" the back key steps back through WebView history instead of closing
        // the activity, while goback("2") finishes it.
        client.pageStatus("1");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(RequestHelp.UNLOGIN, loaded());
        assertFalse(activity.isFinishing());
        client.goback("2");
        assertTrue(activity.isFinishing());
    }

    Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    String player() {
        // Builds HPlayerActivity from the last intent the app started and reads the url it loaded.
        return ((WebView) Robolectric.buildActivity(HPlayerActivity.class, next()).setup().get().findViewById(R.id.player_webview)).getUrl();
    }

    @Test
    public void videosOpenThePlayer() {
        String page = RequestHelp.http + "/player.html?videoId=v1&seriesNum=2&userId=";
        // Before login there is no userId, so the url ends in "null". After saving uid 7 it ends
        // in 7.
        client.actionStart("v1", "2");
        assertEquals(page + "null", player());
        client.savePhoneAndUid("13800000000", 7);
        client.actionStart("v1", "2");
        assertEquals(page + "7", player());
        client.actionStartOpenVip();
        assertEquals(RequestHelp.http + "/vip.html?userId=7", player());
        client.playVideo();
        assertEquals(HPlayerActivity.class.getName(), next().getComponent().getClassName());
        client.playVideo("/v1.mp4");
        Intent intent = next();
        assertEquals(RequestHelp.http + "/v1.mp4 video/*", intent.getDataString() + " " + intent.getType());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        // Keys other than back are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // pageStatus "0" turns back into a close request: the first press only shows a toast, and
        // a second press finishes the activity.
        client.pageStatus("0");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyServerPagesStayInTheWebView() {
        // Server pages stay in the WebView, while any other url is handed to an outside app
        // through an intent.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, HOME));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/"));
        assertEquals("http://example.com/", next().getDataString());
    }

    @Test
    public void loadErrorOpensTheErrorPage() {
        // A load error finishes MainActivity and opens ErrorWebActivity. Its flush button restarts
        // MainActivity and finishes itself, and its close button only finishes.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "", RequestHelp.UNLOGIN);
        assertTrue(activity.isFinishing());
        ErrorWebActivity error = Robolectric.buildActivity(ErrorWebActivity.class, next()).setup().get();
        error.findViewById(R.id.flush).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        assertTrue(error.isFinishing());
        error = Robolectric.setupActivity(ErrorWebActivity.class);
        error.findViewById(R.id.close).performClick();
        assertTrue(error.isFinishing());
    }
}
