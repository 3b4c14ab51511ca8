/*
 * Hosts the app's WebView. onCreate picks the start URL and checks permissions, then calls init.
 * init configures the WebView, loads the page and wires pull-to-refresh to reload the current
 * page. When a page asks for a file, a system document picker opens, and onActivityResult sends
 * the chosen file back to the waiting callback. onActivityResult also forwards QQ login results.
 * For a scanned QR code it asks for confirmation and then posts a login request.
 */
package com.norvenor.wenku;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.utils.CheckPermissionUtils;
import com.norvenor.wenku.utils.CustomDialog;
import com.norvenor.wenku.utils.MyWebViewClient;
import com.norvenor.wenku.utils.QQLogin;
import com.norvenor.wenku.utils.ZWAsyncHttpClient;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.tauth.Tencent;

import org.apache.http.Header;

public class MainActivity extends AppCompatActivity {

    private ProgressBar pg1;
    public WebView mWebView;
    PullToRefreshLayout pullRefresh;

    private ValueCallback<Uri> uploadMessage;// 表单的数据信息
    private ValueCallback<Uri[]> uploadMessageAboveL;// 5.0及以上设备
    /**
     * Request code for the document picker; onActivityResult matches it to deliver the chosen file
     * to whichever upload callback is pending.
     */
    private int REQ_CODE_FILE = 1;

    /**
     * Raw "url" extra from the launching intent; null or empty leaves url at its default.
     */
    String data = "";

    private static final int REQUEST_PERMISSION = 0;

    /**
     * Start URL; a non-empty "url" intent extra replaces it in onCreate, and permission results
     * load it.
     */
    String url = commMacro.ADDRESS;

    Context context;
    /**
     * Message dialog created by showMsgDlg; the QrLogin response handlers close it if it is still
     * showing.
     */
    CustomDialog mDialog;
    CustomDialog mQrDialog;
    /**
     * Request code for the QR scan result, whose scanned text arrives in the "codedContent" extra.
     */
    public static int REQUEST_QR_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        mWebView = findViewById(R.id.webview);
        pg1 = findViewById(R.id.progressBar1);

        pullRefresh = findViewById(R.id.pull_refresh);

        // Registers this activity with the application so other code can reach it through
        // App.getMainActivity.
        App.getInstance().setMainActivity(this);

        data = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(data))
            url = data;

        // When a listed permission is missing on Android M or later, loading waits for
        // onRequestPermissionsResult, which calls init in both outcomes; older versions, or all
        // permissions granted, load at once.
        if (!CheckPermissionUtils.checkPermissionAllGrantedForMIUI(MainActivity.this, CheckPermissionUtils.permissions)) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                String[] permissions = CheckPermissionUtils.permissions;
                if (permissions != null && permissions.length > 0) {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
                }
            } else{
                init(url);
            }
        } else {
            init(url);
        }
    }

    /**
     * Runs again on every pull-to-refresh, so each call reapplies settings and installs fresh
     * clients and a fresh refresh listener before loading.
     */
    private void init(String url) {
        initSettings();

        mWebView.setWebViewClient(new MyWebViewClient(MainActivity.this));
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides and any running refresh animation ends; any other value
                // shows the bar at that percentage, e.g. 40 shows it 40% full.
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);
                    pullRefresh.finishRefresh();
                }
                else {
                    pg1.setVisibility(View.VISIBLE);
                    pg1.setProgress(newProgress);
                }
            }

            // Legacy file chooser callbacks
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // Kept until onActivityResult answers it with the picked Uri or null and clears
                // it.
                uploadMessage = valueCallback;
                uploadPicture();
            }

            // The accept type and capture hints are ignored; the picker always offers every file
            // type.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                uploadPicture();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true means the app itself will answer the callback; onActivityResult
                // later delivers the chosen Uri or null.
                uploadMessageAboveL = valueCallback;
                uploadPicture();
                return true;
            }
        });
        // Only pull-down refresh is used, so loadMore is left empty.
        pullRefresh.setCanLoadMore(false);
        pullRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Reloads the page now shown, e.g. a page reached after navigating away from the
                // start; with no page yet it falls back to the url this init call received, not
                // necessarily the field.
                String currentUrl = mWebView.getUrl();
                if (TextUtils.isEmpty(currentUrl))
                {
                    currentUrl = url;
                }
                init(currentUrl);
            }

            @Override
            public void loadMore() {

            }
        });
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //调用系统返回
            if (mWebView.canGoBack()) {
                // Back navigation prefers cached copies so the previous page shows without
                // refetching; this mode stays until initSettings restores LOAD_DEFAULT on the next
                // refresh.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                mWebView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }
            else {
                // With no WebView history left, Back ends the whole process rather than just this
                // activity.
                System.exit(0);
            }
        }

        // Keys other than Back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wide viewport with overview mode fits pages to the screen width; zoom works by gesture while
     * the on-screen zoom buttons stay hidden.
     */
    private void initSettings() {
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);

        //默认是true，是否显示缩放工具
        webSetting.setBuiltInZoomControls(false);            //设置显示缩放按钮
        webSetting.setDisplayZoomControls(false);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On versions that have these settings, pages loaded from file URLs may not read other
            // files or content from other origins.
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some insecure subresources, such as images,
            // instead of blocking all of them.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The page loads in both outcomes; after any denial the app details screen opens first so
        // permissions can be granted there. An empty results array counts as all granted, since
        // the loop never runs.
        if (requestCode == REQUEST_PERMISSION) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                init(url);
            } else {
                CheckPermissionUtils.openAppDetails(MainActivity.this);
                init(url);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 上传照片
     */
    public void uploadPicture() {
        // Opens the generic document picker, so any file type can be chosen, not only photos.
        selectDoc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("ContentValues", "-->onActivityResult "+requestCode+" resultCode="+resultCode);
        // QQ login request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Forwarded with QQLogin.loginListener; this check is separate from the chain below,
            // which tests other codes.
            Tencent.onActivityResultData(requestCode,resultCode,intent,QQLogin.loginListener);
        }
        if (requestCode == REQ_CODE_FILE) {
            // With no callback waiting there is nothing to answer, e.g. a result arriving after
            // the callback was already cleared.
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;

            // On cancel or failure each pending callback gets null and is cleared, so the next
            // file request starts with none pending.
            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }

            // The single picked Uri goes to whichever callback is waiting, wrapped in a
            // one-element array for the newer callback type.
            if (resultCode == RESULT_OK) {
                Uri uri = intent.getData();
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                    uploadMessageAboveL = null;
                }
            }
        }
        else if (requestCode == REQUEST_QR_CODE) {
            // The scanned text is passed on as the URL that QrLogin will post to once the user
            // confirms.
            if (null != intent) {
                String result = intent.getStringExtra("codedContent");
                showQrDlg(result);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void selectDoc() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choices to content that can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQ_CODE_FILE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String url = mWebView.getUrl();

        if (TextUtils.isEmpty(url))
            return;

        if (url.contains(commMacro.DOMIN+"/view-")) {//预览页面
        }
        else if (url.contains("upload.html")) {
        }
    }

    /**
     * Confirm closes this dialog and calls QrLogin with the scanned text; cancel only closes it,
     * and a tap outside also closes it.
     */
    private void showQrDlg(String result) {
        mQrDialog = new CustomDialog(context, "扫码登录",
                "确定登录网页版吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQrDialog.dismiss();
                QrLogin(result);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQrDialog.dismiss();
            }
        }, "确定登录", "取消");
        mQrDialog.setCanotBackPress();
        mQrDialog.setCanceledOnTouchOutside(true);
        mQrDialog.show();
    }

    /**
     * Shows a progress message, then posts with no parameters to the scanned URL; a body of
     * exactly "1" counts as success and anything else as failure.
     */
    private void QrLogin(String url) {
        showMsgDlg("扫码登录", "正在登录...");

        ZWAsyncHttpClient.post(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset; surrounding whitespace or a newline
                // would make the comparison fail.
                String rt = new String(responseBody);
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                if (rt.equals("1"))
                    Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Network failure closes the message dialog the same way before showing the retry
                // toast.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                Toast.makeText(context, "网络异常，请重试！", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Replaces mDialog on each call, so the QrLogin handlers only close the latest message dialog.
     */
    private void showMsgDlg(String title, String msg){
        mDialog = new CustomDialog(context, title, msg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setCanotBackPress();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }
}
