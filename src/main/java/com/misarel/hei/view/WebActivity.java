/*
 * Shows a web page full screen in a WebView, with a close button and a back button laid over it,
 * and reports page events to a helper class found by reflection. onCreate reads the URL,
 * orientation, margins, button images, positions and sizes from the Intent extras and sets up the
 * WebView. onAttachedToWindow then reads the display cutout insets and builds the two buttons, so
 * their margins can clear the cutout. The WebViewClient turns two custom URL schemes into
 * callbacks or a close, and the static index counts in-page navigations so the back button appears
 * and hides with it. onDestroy sends a final result code unless type is empty or "sdk".
 */
package com.misarel.hei.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.utils.HeLog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.misarel.hei.community.R;

import java.io.File;
import java.lang.reflect.Method;

public class WebActivity extends AppCompatActivity {
    /**
     * Created by the layout in onCreate, but close and mBack stay null until loadBtn runs from
     * onAttachedToWindow.
     */
    WebView webView;
    private static final String TAG = "[HeWeb] ";
    RelativeLayout mErrorView;
    ImageView close;
    ImageView mBack;
    RelativeLayout he_rel_bg;

    private String type = "sdk";
    private String action = "";
    private String closePath;
    private String backPath;
    private String closePosition;
    private String backPosition;

    /**
     * These cutout insets stay 0 until initStatusBarInfo reads them, and also stay 0 below Android
     * P or when there is no cutout.
     */
    private int safeInsetLeft = 0;
    private int safeInsetTop = 0;
    private int safeInsetRight = 0;
    private int safeInsetBottom = 0;
    /**
     * Margins around he_rel_bg, from the Intent extras; they are applied only when at least one is
     * non-zero.
     */
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    /**
     * Button sizes in Intent units; setBtnPosition doubles each one, so the default 120 becomes a
     * 240 px view.
     */
    private int backWidth = 120;
    private int backHeight = 120;
    private int closeWidth = 120;
    private int closeHeight = 120;
    /**
     * Counts the pages the WebView has loaded past the first one. It is static, so it is shared by
     * every instance, and onCreate resets it to 0.
     */
    private static int index = 0;
    private RequestQueue mQueue;

    /**
     * Looks up the helper class by name, creates a new instance with its no-arg constructor on
     * every call, and calls processWebTag(code, msg) on it. Any lookup or invoke failure is logged
     * and swallowed. Codes used in this class: 1 passes a page message, 2 means the page asked to
     * close, 0 means any other close.
     */
    public static void callBack(int code, String msg) {
        HeLog.d(TAG + msg);
        try {
            Class<?> clazz = Class.forName("com.misarel.hei.android.helper.HeSDKHardwareHelper");
            Method callBack = clazz.getMethod("processWebTag", int.class, String.class);
            Object helperObj = clazz.newInstance();
            callBack.invoke(helperObj, code, msg);
        } catch (Exception e) {
            HeLog.e(TAG, "web state send error", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming the hardware back key stops it from finishing the activity, so only the
            // on-screen buttons or a page close request can leave.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideSystemNavigationBar() {
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //隐藏虚拟按键，并且全屏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // On Android P and later, SHORT_EDGES lets the content draw into the cutout area.
        // setBtnPosition then uses the insets to keep the buttons out of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void initStatusBarInfo() {
        //判断安全系统包含Android P以上才可以
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets returns null until the view is attached, which is why this runs
            // from onAttachedToWindow and not from onCreate.
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    //安全区域距离屏幕左边的距离 SafeInsetLeft
                    safeInsetLeft = displayCutout.getSafeInsetLeft();
                    //安全区域距离屏幕右部的距离 SafeInsetRight
                    safeInsetRight = displayCutout.getSafeInsetRight();
                    //安全区域距离屏幕顶部的距离 SafeInsetTop
                    safeInsetTop = displayCutout.getSafeInsetTop();
                    //安全区域距离屏幕底部的距离 SafeInsetBottom
                    safeInsetBottom = displayCutout.getSafeInsetBottom();
                    HeLog.d(TAG + "安全区域距离屏幕左边的距离 SafeInsetLeft:" + safeInsetLeft);
                    HeLog.d(TAG + "安全区域距离屏幕右部的距离 SafeInsetRight:" + safeInsetRight);
                    HeLog.d(TAG + "安全区域距离屏幕顶部的距离 SafeInsetTop:" + safeInsetTop);
                    HeLog.d(TAG + "安全区域距离屏幕底部的距离 SafeInsetBottom:" + safeInsetBottom);
                } else {
                    HeLog.d(TAG + "安全区域 displayCutout null ");
                }
            } else {
                HeLog.d(TAG + "安全区域 windowInsets null ");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No result is reported when type is empty or "sdk". Note that onCreate overwrites the
        // "sdk" default with the extra, which may be null.
        if (!TextUtils.isEmpty(type) && !type.equals("sdk")) {
            if (!TextUtils.isEmpty(action) && action.equals("web")) {
                callBack(2, "");
            } else {
                callBack(0, "");
            }
        }
        // Stops any image requests still in flight so their listeners do not touch views after
        // destroy.
        if (mQueue != null) {
            mQueue.stop();
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The insets must be read before loadBtn, because setBtnPosition builds the button margins
        // from them.
        initStatusBarInfo();
        loadBtn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or the
        // framework rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        hideSystemNavigationBar();
        setContentView(R.layout.he_web_activity);
        he_rel_bg = findViewById(R.id.he_rel_bg);
        webView = findViewById(R.id.he_webview);
        mErrorView = findViewById(R.id.he_rel_error);
        index = 0;

        Intent intent = getIntent();
        String orientation = intent.getStringExtra("orientation");
        // On API 26 exactly the orientation extra is ignored, and the activity keeps its default
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if ("landscape".equals(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ("portrait".equals(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        type = intent.getStringExtra("type");
        String url = intent.getStringExtra("url");
        closePath = intent.getStringExtra("closePath");
        closePosition = intent.getStringExtra("closePosition");
        backPath = intent.getStringExtra("backPath");
        backPosition = intent.getStringExtra("backPosition");
        // Missing positions fall back to the close button at top right and the back button at top
        // left.
        if (TextUtils.isEmpty(closePosition)) {
            closePosition = "rightTop";
        }
        if (TextUtils.isEmpty(backPosition)) {
            backPosition = "leftTop";
        }
        left = intent.getIntExtra("left", 0);
        right = intent.getIntExtra("right", 0);
        top = intent.getIntExtra("top", 0);
        bottom = intent.getIntExtra("bottom", 0);
        backWidth = intent.getIntExtra("backWidth", 120);
        backHeight = intent.getIntExtra("backHeight", 120);
        closeHeight = intent.getIntExtra("closeHeight", 120);
        closeWidth = intent.getIntExtra("closeWidth", 120);
        HeLog.d(TAG + "onCreate url : " + url);
        if (left != 0 || right != 0 || top != 0 || bottom != 0) {
            // The cast requires he_rel_bg's parent in he_web_activity to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) he_rel_bg.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
            he_rel_bg.setLayoutParams(layoutParams);
        }
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(false); //不支持缩放
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.supportMultipleWindows();
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setSavePassword(true);
        setting.setSaveFormData(true);//保存表单数据
        setting.setDomStorageEnabled(true);//启用或禁用DOM缓存
        setting.setDatabaseEnabled(true);
        setting.setAllowFileAccess(true);//设置可以访问文件
        setting.setAllowContentAccess(true);  //是否可访问Content Provider的资源，默认值 true

        // With an empty url nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HeLog.d(TAG + "shouldOverrideUrlLoading url : " + url);
                // Returning false lets the WebView handle the request itself.
                if (url == null) {
                    return false;
                }
                Uri uri = Uri.parse(url);

                try {
                    // URLs with this app-scheme prefix are left to the WebView's default handling.
                    if (url.startsWith("tbopen://m.taobao.com")) {
                        return false;
                    }
                    // Page-to-app messages: the query string is passed unchanged to the helper
                    // with code 1, and the navigation is cancelled.
                    if (url.startsWith("hemsg://sdk.misarel.com")) {
                        String query = uri.getQuery();
                        HeLog.d(TAG + "js调用了Android的方法 query :" + query);
                        callBack(1, query);
                        return true;
                    }
                    // Close requests: action becomes "web" so that onDestroy reports code 2. A
                    // heaction URL without type=close is still swallowed.
                    if (url.startsWith("heaction://sdk.misarel.com")) {
                        String query = uri.getQuery();
                        HeLog.d(TAG + "js调用了Android的方法 query :" + query);
                        if (query.contains("type=close")) {
                            action = "web";
                            finish();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }

                try {
                    // Every other URL counts as one more page in index and shows the back button.
                    // For example, after two link clicks index is 2, and the back button needs two
                    // presses to hide again.
                    WebActivity.index++;
                    if (mBack != null) {
                        mBack.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loading the URL here and returning true keeps the navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                int errorCode = error.getErrorCode();
                HeLog.e(TAG + "onReceivedError : " + errorCode + "  " + error.getDescription());

                // Subresource failures and unsupported-scheme errors are ignored. Only a failed
                // main page brings up the custom error view.
                if (request.isForMainFrame() && errorCode != ERROR_UNSUPPORTED_SCHEME) {
                    view.loadUrl("about:blank"); // 避免出现默认的错误界面
                    mErrorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });

        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reloads the URL from the Intent, not the page that failed, but index is
                // not reset.
                webView.loadUrl(url);
                mErrorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds both buttons in code and adds them to he_rel_bg. The back button starts hidden until
     * a navigation in shouldOverrideUrlLoading shows it.
     */
    private void loadBtn() {
        HeLog.d(TAG + "closePosition: " + closePosition);
        HeLog.d(TAG + "backPosition: " + backPosition);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setBtnPosition(closePosition, closeParams, closeWidth, closeHeight);
        close = new ImageView(this);//创建对象
        loadImageSrc(closePath, close, R.drawable.he_arrow_close);
        close.setLayoutParams(closeParams);
        he_rel_bg.addView(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way leaves action empty, so onDestroy reports code 0.
                finish();
            }
        });

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setBtnPosition(backPosition, backParams, backWidth, backHeight);
        mBack = new ImageView(this);//创建对象
        loadImageSrc(backPath, mBack, R.drawable.he_arrow_return);
        mBack.setLayoutParams(backParams);//设置布局参数
        he_rel_bg.addView(mBack);
        mBack.setVisibility(View.GONE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the WebView has no history. Otherwise it steps back one page
                // and lowers index, and hides the button when index reaches 0.
                if (webView.canGoBack()) {
                    webView.goBack();//返回上一页面
                    WebActivity.index--;
                    HeLog.d(TAG + "返回上一页面 " + WebActivity.index);
                    if (WebActivity.index == 0) {
                        mBack.setVisibility(View.GONE);//回到首页时隐藏返回按钮
                    }
                }
            }
        });
    }

    /**
     * The Volley queue is created on first use and shared by both buttons.
     */
    private void loadImage(Activity activity, final ImageView imageView, String url) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(activity);
        }
        // A max width and height of 0 means the bitmap is not scaled down, and RGB_565 uses 2
        // bytes per pixel with no alpha.
        ImageRequest imageRequest = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        HeLog.d(TAG + "图片加载成功 ");
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HeLog.d(TAG + "图片加载失败，使用默认图 " + error.networkResponse);
                        // On failure the bundled arrow is chosen by checking which button this is,
                        // so the fallback matches the one loadBtn would use.
                        imageView.setImageResource(imageView == mBack ? R.drawable.he_arrow_return : R.drawable.he_arrow_close);
                    }
                });
        mQueue.add(imageRequest);
    }

    /**
     * The view size is twice the given width and height. Each margin is 40 px plus half the cutout
     * inset on that side, so a 100 px top inset gives a top margin of 90.
     */
    private void setBtnPosition(String position, RelativeLayout.LayoutParams params, int width, int height) {
        params.width = width * 2;
        params.height = height * 2;
        switch (position) {
            case "leftTop":
                params.leftMargin = (safeInsetLeft / 2) + 40;
                params.topMargin = (safeInsetTop / 2) + 40;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case "leftBottom":
                params.leftMargin = (safeInsetLeft / 2) + 40;
                params.bottomMargin = (safeInsetBottom / 2) + 40;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case "rightTop":
                params.rightMargin = (safeInsetRight / 2) + 40;
                params.topMargin = (safeInsetTop / 2) + 40;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case "rightBottom":
                params.rightMargin = (safeInsetRight / 2) + 40;
                params.bottomMargin = (safeInsetBottom / 2) + 40;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            // An unknown position adds no alignment rule, so RelativeLayout places the button at
            // its top-left corner with no margins.
            default:
                break;
        }
    }

    /**
     * Chooses where the button image comes from: a path starting with "http" (which also covers
     * https) is fetched over the network, any other non-empty path is read as a local file, and an
     * empty or null path uses the bundled drawable resId.
     */
    private void loadImageSrc(String path, ImageView image, int resId) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http")) {
                loadImage(this, image, path);
            } else {
                image.setImageURI(Uri.fromFile(new File(path)));
            }
        } else {
            image.setImageResource(resId);
        }
    }
}
