/*
 * Hosts the app's web front end in one WebView and links it to native screens and storage.
 * onCreate reads the device id, the stored phone from UserDaoImpl and the "uni" intent extra,
 * starts an asynchronous version check, then sets up the WebView and loads one of three start
 * URLs. Pages call back through the MainJavaScript object registered as client, which opens
 * HPlayerActivity, saves or clears the user row and posts messages to handler. handler and
 * onKeyDown share flag, position and DEVICE_ID to choose between going back, reloading and
 * exiting, and initData must run before initView because initView reads those fields.
 */
package com.bratenia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratenia.Activity.BaseActivity;
import com.bratenia.Activity.HPlayerActivity;
import com.bratenia.bean.CommentBean;
import com.bratenia.bean.DownloadTimeBean;
import com.bratenia.bean.VersionBean;
import com.bratenia.net.RequestHelp;
import com.bratenia.sqlite.UserDaoImpl;
import com.bratenia.utlis.UpdateUtils;
import com.bratenia.utlis.VolleyUtils;

public class MainActivity extends BaseActivity {

    public String TAG = "MainActivity";
    @BindView(R.id.main_webview)
    WebView mainWebview;
    WebSettings webSettings;
    private UserDaoImpl userDao; //用户信息
    private String phone;//电话号码
    private String DEVICE_ID;
    /**
     * Set in initView and savePhoneAndUid; actionStart attaches a userId only while it is 0.
     */
    private int flag = 0;//登录状态  0:已经登录  1:没有登录
    private CommentBean commentBean;

    UpdateUtils updateUtils;

    private String versionNo;
    private String uni;
    /**
     * Starts at 0, so the first exitApp call always sees more than 2000 ms elapsed and only shows
     * the toast.
     */
    private long now;//在按两次返回的时候，来判断是否会其会两秒钟的时间

    /**
     * Last state reported by pageStatus; onKeyDown acts only on 0, 1 and 3, so the starting value
     * 1001 makes Back do nothing until the page reports.
     */
    private int position=1001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        checkVersion();
        initView();
    }

    /**
     * Gathers the values initView relies on; when the database holds no user, query leaves
     * commentBean null, phone stays null and initView loads the unlogged-in page.
     */
    private void initData() {

        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        DEVICE_ID = tm.getDeviceId();
        userDao = new UserDaoImpl(MainActivity.this);
        commentBean = userDao.query();
        if (commentBean != null) {
            phone = commentBean.phone;
        }
        // Only the exact value "uni" matters: it selects the login page in initView and makes Back
        // finish the activity at once.
        uni = getIntent().getStringExtra("uni");
        updateUtils = new UpdateUtils(MainActivity.this);

    }

    /**
     * 检查版本的更新
     */
    private void checkVersion() {
        String versionUrl = RequestHelp.GET_LAST_VERSION;
        VolleyUtils.newInstance(MainActivity.this);
        // The request is asynchronous, so versionNo stays null until a successful response sets
        // it, and downloadTimes appends whatever it holds.
        VolleyUtils.newGsonRequest(Request.Method.GET, versionUrl,
                new Response.Listener<VersionBean>() {
                    @Override
                    public void onResponse(VersionBean response) {
                        Log.i("", "onResponse: " + response);
                        if (response.isOk()) {
                            String updateurl = response.getData().getAndroidUrl();
                            versionNo = response.getData().getVersionNo();
                            String versioncode = getVersionCode(MainActivity.this);
                            // Both sides are compared as integers: with installed versionCode 5
                            // and server versionNo "6", 5 < 6 triggers the update prompt; a
                            // non-numeric value, including the empty string getVersionCode returns
                            // on failure, makes parseInt throw.
                            if (Integer.parseInt(versioncode) <  Integer.parseInt(versionNo) ) {
                                // The returned path is prefixed with RequestHelp.http, then passed
                                // to UpdateUtils together with the content text, isFlag and
                                // handler.
                                updateurl = RequestHelp.http + updateurl;
                                String androidVersionContent = response.getData().getAndroidVersionContent();
                                String isFlag = response.getData().getIsFlag();
                                updateUtils.updateAtttention(updateurl.trim(), androidVersionContent,isFlag, handler);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        String s = error.toString();
                        Log.i("", "onErrorResponse: " + s);
                    }
                }, VersionBean.class);

    }

    private void initView() {

        // Looked up directly because this activity never calls ButterKnife.bind, so the @BindView
        // field would otherwise stay null.
        mainWebview = findViewById(R.id.main_webview);
        mainWebview.setWebChromeClient(new WebChromeClient() {
        });

        // Registered before any URL is loaded, so the very first page can already reach
        // MainJavaScript as the JavaScript object client.
        mainWebview.addJavascriptInterface(new MainJavaScript(), "client");
        mainWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Addresses under RequestHelp.http plus "/" stay inside the WebView by returning
                // false; any other address goes to the system through ACTION_VIEW and is not
                // loaded here.
                if (url.startsWith(RequestHelp.http + "/")) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Calls the page's own getStatus function after every load; this is how pages get
                // the chance to report back through client, for example pageStatus.
                mainWebview.loadUrl("javascript:getStatus()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error replaces this screen with ErrorWebActivity, whose flush
                // button recreates MainActivity from scratch.
                startActivity(new Intent(MainActivity.this,ErrorWebActivity.class));

                finish();
            }


        });


        webSettings = mainWebview.getSettings();
        // Needed both for the getStatus call and for the client bridge to be usable from page
        // scripts.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The app cache is kept in the app's cache directory and capped at 5 * 1024 * 1024 =
        // 5,242,880 bytes.
        webSettings.setAppCachePath(this.getCacheDir().getPath());
        webSettings.setCacheMode(webSettings.LOAD_DEFAULT);
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        webSettings.setAppCacheEnabled(true);


        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setAppCacheEnabled(true);
        //使能打开网页
        if (uni != null && uni.equals("uni")) {
            // The uni extra takes priority over any stored phone; flag 1 makes actionStart leave
            // out the userId.
            mainWebview.loadUrl(RequestHelp.login);
            flag = 1;
        } else {
            if (phone == null) {
                mainWebview.loadUrl(RequestHelp.UNLOGIN);
                flag = 1;
            } else {
                //登录
                //拼接url跟手机号
                String url = RequestHelp.url + DEVICE_ID + "&phone=" + phone;
                // With DEVICE_ID "abc" and phone "123" the address becomes RequestHelp.url +
                // "abc&phone=123", so the device id sits directly after RequestHelp.url.
                mainWebview.loadUrl(url);
                flag = 0;
            }
            Log.e("TAG", "" + DEVICE_ID);
        }
    }


    class MainJavaScript {

        @JavascriptInterface
        public void playVideo() {
            startActivity(new Intent(MainActivity.this, HPlayerActivity.class));
        }

        @JavascriptInterface
        public void goback(String page) {

            // A non-numeric page makes parseInt throw; 2 finishes the activity, 3 sends message 2
            // to reload the start page, and any other number sends message 1 to go back one step.
            int pageNum = Integer.parseInt(page);

            if (pageNum == 2) {
                finish();

            } else if (pageNum == 3) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        @JavascriptInterface
        public void playVideo(String url) {

            Uri uri = Uri.parse(RequestHelp.http + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
        }


        //视频跳转
        @JavascriptInterface
        public void actionStart(String vedioid, String seriesNum) {
            Intent intent = new Intent(MainActivity.this, HPlayerActivity.class);
            intent.putExtra("videoId", vedioid);
            intent.putExtra("seriesNum", seriesNum);
            // userId is attached only after a login was recorded (flag 0); otherwise
            // HPlayerActivity gets no userId extra.
            if (flag == 0) {
                intent.putExtra("userId", userDao == null ? null : userDao.getUid());
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void actionStartOpenVip() {
            Intent intentVip = new Intent(MainActivity.this, HPlayerActivity.class);
            intentVip.putExtra("home", "home");
            // Unlike actionStart, the uid is sent whatever the value of flag.
            intentVip.putExtra("userId", userDao.getUid());
            startActivity(intentVip);
        }

        /**
         * @param uid
         * @param phone 保存手机号
         */
        @JavascriptInterface
        public boolean savePhoneAndUid(String phone, long uid) {
            // Clearing the table before inserting means this user replaces any earlier one, so
            // later query and getPhone calls see only this row.
            userDao.deleteAll();  //清空数据库中的全部的数据
            CommentBean cBean = new CommentBean();
            cBean.phone = phone;
            // The uid is stored as its decimal string, e.g. 42 becomes "42".
            cBean.uid = uid + "";
            userDao.insert(cBean);
            // From now on actionStart includes the userId.
            flag = 0;
            return true;
        }

        @JavascriptInterface
        public boolean deletePhoneAndUid() {
            // Only the stored row is removed; flag keeps its current value.
            userDao.deleteAll();
            return true;
        }

        @JavascriptInterface
        public void pageStatus(String status){
            // Read by onKeyDown; a non-numeric status makes parseInt throw.
            position = Integer.parseInt(status);
        }

    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages run on the UI thread where WebView calls are allowed: 1 goes back in history, 2
     * reloads the start page from the stored phone, 3 reports a download.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    /**
                     * 返回键切换标签
                     */
                    if (mainWebview.canGoBack()) {
                        mainWebview.goBack();
                    }
                    break;
                case 2:
                    // Reads the phone from the database rather than the phone field, so a
                    // savePhoneAndUid call made since startup is picked up; with no phone, only
                    // the device id is appended.
                    String phone = userDao.getPhone();
                    if (phone == null || phone.equals("")) {
                        mainWebview.loadUrl(RequestHelp.url + DEVICE_ID);
                    } else {
                        //登录
                        //拼接url跟手机号
                        String url = RequestHelp.url + DEVICE_ID + "&phone=" + phone;
                        mainWebview.loadUrl(url);
                    }
                    break;
                case 3:
                    downloadTimes();
                    break;
            }
        }
    };

    public void downloadTimes() {
        // versionNo comes from the last successful checkVersion response.
        String timeUrl = RequestHelp.SET_DOWNLOAD_TIMES + "?versionNo=" + versionNo;
        VolleyUtils.newInstance(MainActivity.this);
        VolleyUtils.newGsonRequest(Request.Method.POST, timeUrl,
                new Response.Listener<DownloadTimeBean>() {
                    @Override
                    public void onResponse(DownloadTimeBean response) {
                        if (response.isOk()) {
                            Log.i(TAG, "onResponse: " + response.isOk());
                        } else {
                            Log.i(TAG, "onResponse: " + response.isOk());
                        }
                    }
                }, null, DownloadTimeBean.class);
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back get the default handling; Back is always consumed by returning
        // true, even when position matches none of the handled values.
        if (event.getKeyCode() != event.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else if (uni != null && uni.equals("uni")) {
            // Changing uni after finishing means a later Back on this instance no longer takes
            // this branch.
            MainActivity.this.finish();
            uni = "notnui";
        } else {
            // position 3 reloads the start page, 1 goes back once and resets to 1001 so that
            // repeated presses do nothing until the page reports again, and 0 starts the
            // double-press exit.
            if (position ==3){
                handler.sendEmptyMessage(2);
            }else if (position ==1){
                mainWebview.goBack();
                position = 1001;
            }else if (position==0){
                exitApp();
            }
        }
        return true;

    }

    /**
     * 点击两次返回键退出程序
     */
    private void exitApp() {
        // Example: a first press at 10,000 ms shows the toast and stores now; a press at 11,500 ms
        // is 1,500 ms later and finishes, while one at 12,500 ms is 2,500 ms later and shows the
        // toast again.
        if ((System.currentTimeMillis() - now) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            now = System.currentTimeMillis();
        } else {
            MainActivity.this.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the installed versionCode as a decimal string, or an empty string when the package
     * lookup fails.
     */
    public String getVersionCode(Context ctx) {

        PackageManager packageManager = ctx.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
