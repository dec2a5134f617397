/*
 * Hosts a fullscreen, portrait screen that shows web pages in tabs, building each tab's page in a
 * newly created AgentWeb view. onCreate reads a config object and a user-info map from the
 * launching intent and validates them, then initializes GspProxy with the app id, secret and uid.
 * It then builds the top bar (back, close, per-tab title image) and the bottom tab bar from that
 * config. Selecting a tab destroys the previous web view, creates a new one and starts a 10-second
 * timer that shows a timeout toast unless the page finishes or fails first. It then loads the tab
 * URL with GspProxy's parameters, either as a query string or as a POST body. The fields
 * mAgentWeb, webView and timer are shared between onTabChanged, the web client callbacks and the
 * lifecycle methods, and sdk_config is changed in place (https URLs, language, bind URL).
 */
package com.misarel.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.misarel.webview.log.Logger;
import com.misarel.webview.utils.AndroidBug5497Workaround;
import com.misarel.webview.utils.Constants;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.webview.utils.Tools;
import com.misarel.webview.utils.Uiutil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;


public class EntryActivity extends FragmentActivity {

    private Context mContext = null;
    /**
     * Class.toString() yields "class " followed by the fully qualified name, so that whole string
     * becomes the log tag.
     */
    private final String TAG = EntryActivity.class.toString();
    private AgentWeb mAgentWeb = null;
    private WebView webView = null;
    private TabLayout mTabLayout;
    private ProgressBar loadingAnime = null;
    private ImageView top_back;
    private ImageView top_close;
    private ImageView top_imgview;
    RelativeLayout top_part;


    private Sdk_config sdk_config = null;
    private LayoutInflater layoutInflater;
    private Logger mLogger = Logger.getLogger(TAG, false);
    /**
     * Timeout timer for the current page load; it is replaced on each tab change and cancelled
     * when the page finishes, fails or the activity is destroyed.
     */
    private Timer timer;
    /**
     * Created during field initialization, so it is bound to the thread that constructs the
     * activity, the main thread; the timer thread posts WEBVIEW_TIMEOUT here so the toast is shown
     * on the UI thread, and other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case Constants.WEBVIEW_TIMEOUT:
                    Toast.makeText(mContext, Constants.WEBVIEW_TIME_TIPS, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // parse_params must run first: it loads sdk_config, which pri_init reads for the
            // language, and it calls finish() on bad input, which the isFinishing() check picks
            // up.
            parse_params();
            if (isFinishing()) {
                return;
            }
            // pri_init requests FEATURE_NO_TITLE, which Android only accepts before
            // setContentView, so it must stay ahead of the layout inflation below; it returns
            // false after finishing when there is no network.
            if (!pri_init()) {
                return;
            }
            // mContext is assigned only after the early exits; the tab-config toast in
            // init_tab_and_pager and dpToPx in init_top_nav both read it.
            mContext = this;
            // The layout is resolved by name at runtime; getIdentifier returns 0 when nothing
            // matches, inflating id 0 throws, and the catch below then finishes the activity.
            setContentView(this.getResources().getIdentifier("sdk_main_fb", "layout", this.getPackageName1(mContext)));
            //适配凹凸屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges cutout mode exists only from API 28; on older devices the attributes are
            // written back unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(lp);
            //隐藏状态栏和虚拟导航栏，采用APP内全屏
            int preSystemUiVisi = getWindow().getDecorView().getSystemUiVisibility();
            Log.e(TAG, "onCreate: lastSystemUiVisibility" + preSystemUiVisi);

            // The existing flags are kept and the fullscreen-layout, fullscreen and
            // hide-navigation flags are OR-ed in, so content draws where the hidden system bars
            // were.
            int systemUiVisi = preSystemUiVisi | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            Log.e(TAG, "onCreate: changeSystemUiVisibility" + systemUiVisi);


            getWindow().getDecorView().setSystemUiVisibility(systemUiVisi);
            top_part = findViewById(this.getResources().getIdentifier("top_part", "id", this.getPackageName()));
            // On notched screens the top bar grows by the status bar height and is padded down by
            // the same amount, so its icons sit below the cutout: a 48px bar with a 24px status
            // bar becomes 72px tall with 24px top padding.
            if (Uiutil.hasNotchScreen(this)) {
                Log.i("sdk_main_activity", "has screen");
                int barHeight = Uiutil.getBarHeight(this);
                layoutParams = (RelativeLayout.LayoutParams) top_part.getLayoutParams();
                layoutParams.height += barHeight;
                top_part.setLayoutParams(layoutParams);
                top_part.setPadding(0, barHeight, 0, 0);
            }
            // Selecting the first tab inside init_view goes through onTabChanged, which creates
            // the web view and starts loading; init_env then wires the buttons.
            init_view();
            init_env();
            //解決webview飄在虛擬鍵盤之上bug
            View root = findViewById(this.getResources().getIdentifier("tabBottom", "id", this.getPackageName()));
            // The keyboard workaround gets the tab bar container and the configured tab bar
            // visibility.
            AndroidBug5497Workaround.assistActivity(this, (RelativeLayout) root, sdk_config.isTab_bar_show());

            webView.requestFocus();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.finish();
        }

    }

    /**
     * Applies the configured language to Constants, then refuses to start without a network
     * connection (toast, finish, return false); otherwise it locks portrait orientation and sets a
     * titleless fullscreen window and returns true.
     */
    private boolean pri_init() {
        // 初始化语言模块
        Constants.init(sdk_config.getLang());
        // 检查网络
        if (!NetworkUtils.isConnect(getApplicationContext())) {
            // The application context is used because mContext is not yet assigned at this point.
            String str = Constants.NETWORK_NOT_AVAILABLE_TIPS;
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        // 强制竖屏展示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 去掉头栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // WebView全屏幕显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return true;
    }


    private void init_view() {
        init_top_nav();
        init_tab_and_pager();
    }

    /**
     * Shows the back icon when the web view can go back or the current history index is past the
     * first entry, otherwise hides it but keeps its space (INVISIBLE). For example, after moving
     * from page A to page B the index is 1, so the icon appears. Called from the page-start,
     * page-finish and history callbacks.
     */
    public void updateBackBtn() {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        // 判断WebView是否可以返回上一个页面。如果不能，就设置不可见。
        Log.e(TAG, "canGoBack: " + webView.canGoBack());
        Log.e(TAG, "historyLength: " + webBackForwardList.getSize());
        Log.e(TAG, "currentIndex: " + webBackForwardList.getCurrentIndex());
        if (webView != null && (webView.canGoBack() || (webBackForwardList.getCurrentIndex() > 0))) {
            if (top_back != null)
                top_back.setVisibility(View.VISIBLE);
        } else {
            if (top_back != null)
                top_back.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared with onCreate, which reuses it to enlarge the top bar on notched screens.
     */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * When the top bar is disabled it is hidden and the method returns early, leaving top_back,
     * top_close and top_imgview null; the later users of those fields either null-check them or
     * first test the same config flags.
     */
    private void init_top_nav() {
        top_part = findViewById(this.getResources().getIdentifier("top_part", "id", this.getPackageName()));
        if (!sdk_config.isTop_bar_show()) {
            top_part.setVisibility(View.GONE);
            return;
        }
        // A background id of 0 means no resource is configured, so plain white is used.
        if (sdk_config.getTop_bar_bg() != 0) {
            top_part.setBackgroundResource(sdk_config.getTop_bar_bg());
        } else {
            top_part.setBackgroundColor(Color.WHITE);
        }

        top_imgview = (ImageView) findViewById(this.getResources().getIdentifier("top_img", "id", this.getPackageName()));

        if (!sdk_config.isTop_textimg_show()) {
            top_imgview.setVisibility(View.GONE);
        }

        //top icon 左右内边距可配置
        int topPadding = sdk_config.getTop_icon_padding();
        Log.e(TAG, "topPadding: " + topPadding);

        top_back = (ImageView) findViewById(this.getResources().getIdentifier("btn_back", "id", this.getPackageName()));
        Log.e(TAG, "top back btn left: " + top_back.getPaddingLeft());
        // Back gets the configured padding only on its left and close only on its right, so the
        // value moves each icon away from its screen edge, with 10dp above and below; for example
        // 16dp at density 3.0 is 48px.
        top_back.setPadding(dpToPx(topPadding), dpToPx(10), 0, dpToPx(10));
        Log.e(TAG, "top back btn left: " + top_back.getPaddingLeft());

        if (!sdk_config.isBack_btn_show()) {
            top_back.setVisibility(View.GONE);
        } else {
            top_back.setImageResource(sdk_config.getBack_btn_id());
        }

        top_close = (ImageView) findViewById(this.getResources().getIdentifier("btn_close", "id", this.getPackageName()));
        Log.e(TAG, "close btn right: " + top_close.getPaddingRight());
        top_close.setPadding(0, dpToPx(10), dpToPx(topPadding), dpToPx(10));
        Log.e(TAG, "close btn right: " + top_close.getPaddingRight());
        if (!sdk_config.isClose_btn_show()) {
            top_close.setVisibility(View.GONE);
        } else {
            top_close.setImageResource(sdk_config.getClose_btn_id());
        }
    }


    private void init_tab_and_pager() {
        loadingAnime = (ProgressBar) findViewById(this.getResources().getIdentifier("loading_animation", "id", this.getPackageName()));
        layoutInflater = LayoutInflater.from(this);
        mTabLayout = (TabLayout) findViewById(this.getResources().getIdentifier("tabLayout", "id", this.getPackageName()));
        // The listener is attached before any tab is added: TabLayout selects the first tab added,
        // which fires onTabSelected and loads tab 0.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag set in the loop below is the tab's index into the tab configs.
                onTabChanged((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int tabCount = sdk_config.getTab_configs().size();
        // Zero tab configs is treated as a config error and the activity is told to finish.
        if (tabCount < 1) {
            Toast.makeText(mContext, "Tab Config error", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        // The whole tab container is hidden when the bar is disabled or there is a single tab;
        // that tab is still created and selected, so its URL still loads.
        if (!sdk_config.isTab_bar_show() || tabCount < 2) {
            ViewGroup vg = (ViewGroup) mTabLayout.getParent();
            vg.setVisibility(View.GONE);
        } else {
            if (sdk_config.getTab_bar_bg() != 0) {
                mTabLayout.setBackgroundResource(sdk_config.getTab_bar_bg());
            } else {
                mTabLayout.setBackgroundColor(Color.WHITE);
            }
        }

        for (int i = 0; i < tabCount; ++i) {
            TabLayout.Tab tb = mTabLayout.newTab();
            tb.setCustomView(getTabItemView(i));
            tb.setTag(i);
            mTabLayout.addTab(tb);
        }
        // The first tab is already selected by addTab, so this call reaches onTabReselected, which
        // does nothing, rather than loading tab 0 a second time.
        mTabLayout.getTabAt(0).select();
    }

    /**
     * Inflates one tab item and gives its image a selector built from the tab's selected and
     * unselected images, so the icon swaps on its own as TabLayout marks the item selected.
     */
    private View getTabItemView(int idx) {
        ArrayList<Tab_config> data = sdk_config.getTab_configs();

        View view = layoutInflater.inflate(this.getResources().getIdentifier("tab_content_fb", "layout", this.getPackageName()), null);
        ImageView tab_imgview = view.findViewById(this.getResources().getIdentifier("tab_imageview", "id", this.getPackageName()));
        tab_imgview.setImageDrawable(createDrawableSelector(this, data.get(idx).getSelected_bgm(), data.get(idx).getNoselect_bgm()));
        view.setVisibility(View.VISIBLE);
        return view;
    }


    /**
     * StateListDrawable uses the first entry whose states all match, so the selected and pressed
     * entries must come before the plain enabled entry and the empty set, which matches any state;
     * reversing the order would always show the unselected image.
     */
    private StateListDrawable createDrawableSelector(Context ctx, int check_image_id, int no_select_image_id) {
        Drawable selectedDrawable = ctx.getResources().getDrawable(check_image_id);
        Drawable unselectedDrawable = ctx.getResources().getDrawable(no_select_image_id);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, unselectedDrawable);
        stateListDrawable.addState(new int[]{}, unselectedDrawable);
        return stateListDrawable;
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel: 10dp at density 2.75 is
     * 27.5, which rounds to 28.
     */
    private int dpToPx(int dps) {
        return Math.round(dps * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Listeners are attached only to buttons that are configured to show and were found in
     * init_top_nav.
     */
    private void init_env() {
        initX5();
        if (sdk_config.isBack_btn_show() && top_back != null) {
            top_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mLogger.d("click back");
                        // Goes back within the web history through AgentWeb; unlike onBackPressed,
                        // nothing else happens when there is no history left.
                        if (mAgentWeb != null && mAgentWeb.back()) {
                            mLogger.d("back finish");
                        }
                    } catch (Exception e) {
                        mLogger.e(" onBackPressed()" + e.getCause().toString());
                    }
                }
            });

        }

        if (sdk_config.isClose_btn_show() && top_close != null) {
            top_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLogger.d("click close");
                    // Close ends the activity regardless of web history.
                    EntryActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onPause() {
        // mAgentWeb is null until the first tab has built a web view, so the lifecycle call is
        // skipped before that.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and clearing the handler's queue keeps a pending timeout toast from
        // appearing after the screen is gone; AgentWeb then tears down its web view.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }

    /**
     * Reads the user-info map and sdk_config from the intent and finishes on a failed cast, a null
     * value, a failed checkSelf or a missing required key. The secret is taken out of the map
     * before the map goes to GspProxy, so GspProxy receives it only as its own argument. The
     * language falls back from the config value to the map's lang entry, and then to zh-hans.
     */
    private void parse_params() {
        Map info = null;
        String secret = null;
        try {
            Intent intent = getIntent();
            info = (Map) intent.getSerializableExtra("userInfo");
            sdk_config = (Sdk_config) intent.getSerializableExtra("sdk_config");
        } catch (Exception e) {
            Log.e(TAG, "require param cast failed");
            this.finish();
            return;
        }
        if (info == null || sdk_config == null || !sdk_config.checkSelf()) {
            Log.e(TAG, "userInfo or is tab_config is null or require param checkSelf error");
            this.finish();
            return;
        }
        String key = "";
        String[] leak_keys = new String[]{
                "app",
                "uid",
                "level",
                "name",
                "secret",
        };
        for (int i = 0; i < leak_keys.length; ++i) {
            key = leak_keys[i];
            if (!info.containsKey(key)) {
                Log.e(TAG, "missing necessary param:" + key);
                this.finish();
                return;
            }
            if (key == "secret") {
                secret = (String) info.get(key);
                info.remove(key);
            }
        }

        // http -> https
        if (sdk_config.isUse_https()) {
            // URLs are rewritten in place on sdk_config before any tab loads, so every later load
            // uses the https form.
            convert2https();
        }

        //设置语言
        if (sdk_config.getLang() == null) {
            String lang = (String) info.get("lang");
            if (lang != null) {
                sdk_config.setLang(lang);
            } else {
                sdk_config.setLang("zh-hans");
            }
        }
        // 接入sdk
        GspProxy.getInstance().init(
                (String) info.get("app"),
                secret,
                (String) info.get("uid"),
                info
        );
    }

    /**
     * Rewrites the bind URL and every tab URL, leaving null or empty ones as they are.
     */
    private void convert2https() {
        String bind_url = sdk_config.getBind_url();
        if (!Tools.isNullOrEmpty(bind_url)) {
            sdk_config.setBind_url(http2https(bind_url));
        }
        for (int i = 0; i < sdk_config.getTab_configs().size(); i++) {
            Tab_config cfg = sdk_config.getTab_configs().get(i);
            String tab_url = cfg.getTab_url();
            if (!Tools.isNullOrEmpty(tab_url)) {
                cfg.setTab_url(http2https(tab_url));
            }
        }
    }

    private String http2https(String http_url) {
        if (http_url.startsWith("http://")) {
            String https_url = http_url.replaceFirst("http", "https");
            Log.e("test", "convert from " + http_url + " to " + https_url);
            return https_url;
        }
        return http_url;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Runs on each tab selection: updates the title image, restarts the timeout, rebuilds the web
     * view, picks the URL and sends the request.
     */
    public void onTabChanged(int idx) {
        Tab_config now_tab_cfg = sdk_config.getTab_configs().get(idx);

        //判断设置了顶栏且是否设置了顶栏标签
        if (sdk_config.isTop_bar_show() && sdk_config.isTop_textimg_show()) {
            top_imgview.setImageResource(now_tab_cfg.getTab_top_bgm());
        }

        // An earlier timer is cancelled first so a slow previous tab cannot raise a timeout for
        // this one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // After 10000 ms it posts WEBVIEW_TIMEOUT unless onPageFinished, onReceivedError, another
        // tab change or onDestroy cancels it first.
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = Constants.WEBVIEW_TIMEOUT;
                handler.sendMessage(message);
            }
        }, 10000L);

        // The web view is rebuilt only when the loading indicator exists; the indicator then stays
        // visible until the page finishes or fails.
        if (loadingAnime != null) {
            resetWebView(idx);
            loadingAnime.setVisibility(View.VISIBLE);
        }

        String request_url = now_tab_cfg.getTab_url();
        // In bind mode the bind URL replaces the tab URL for this load and is then cleared on
        // sdk_config.
        if (sdk_config.is_bind()) {
            request_url = sdk_config.getBind_url();
            sdk_config.setBind_url(null);
        }
        // The same parameter string serves as the query string for GET and as the body for POST.
        String post_data = GspProxy.getInstance().build_param();
        if (sdk_config.is_post()) {
            // 微信发起bind是get
            if (request_url.contains("index.php/bind/wx")) {
                http_send(webView, request_url, post_data, true);
            } else {
                // 走Post请求
                http_send(webView, request_url, post_data, false);
            }
        } else {
            http_send(webView, request_url, post_data, true);
        }
    }

    /**
     * Stops and destroys the current AgentWeb before building a new one, so each tab change starts
     * with a fresh web view and empty history, and webView is repointed at the new view.
     */
    private void resetWebView(int idx) {
        if (mAgentWeb != null) {
            mAgentWeb.getUrlLoader().stopLoading();
            mAgentWeb.destroy();
            mAgentWeb = null;
            webView = null;
        }
        mAgentWeb = createNewWebView(idx);
        webView = mAgentWeb.getWebCreator().getWebView();

    }


    private AgentWeb createNewWebView(int idx) {
        int errorLayoutId = this.getResources().getIdentifier("agentweb_error_page", "layout", this.getPackageName());
        // -1 is MATCH_PARENT, so the web view fills the container in both dimensions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        ViewGroup webViewContainer = (ViewGroup) findViewById(this.getResources().getIdentifier("webViewContainer", "id", this.getPackageName()));

        //加载webview
        AgentWeb agentWeb = AgentWeb.with(this)//传入activity
                .setAgentWebParent(webViewContainer, layoutParams)//传入AgentWeb 的父控件
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                    }
                })
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        //拦截url，如果处理了就不走加载URL流程了。
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                        // Each history update refreshes the back icon so it follows canGoBack.
                        updateBackBtn();
                        Log.e(TAG, "doUpdateVisitedHistory: " + url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Log.e(TAG, "onTabChanged: webviewheight: " + view.getMeasuredHeight());
                        Log.e(TAG, "onTabChanged: webviewheight: " + view.getContentHeight());
                        Log.e(TAG, "onTabChanged: webviewheight: " + view.getHeight());

                        super.onPageFinished(view, url);
                        // A finished page ends the timeout and hides the indicator;
                        // onReceivedError does the same cleanup, so a failed load does not also
                        // show the timeout toast.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        if (loadingAnime != null) {
                            loadingAnime.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                        }
                        Log.e(TAG, "onPageFinished: " + url);
                        updateBackBtn();


                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.e(TAG, "onPageStarted: " + url);
                        super.onPageStarted(view, url, favicon);
                        updateBackBtn();

                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (loadingAnime != null) {
                            loadingAnime.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                })//设置WebViewClient
                .setMainFrameErrorView(errorLayoutId, -1)//参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
                .setSupportCamera(false)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .get();

        View webViewTemp = agentWeb.getWebCreator().getWebView();
        // The web view is tagged with its tab index.
        webViewTemp.setTag(idx);
        Log.e(TAG, "createNewWebView: " + agentWeb.getWebCreator().getWebView().getHeight());
        return agentWeb;

    }

    private void http_send(WebView wb, String request_url, String post_data, boolean is_get) {
        if (Tools.isNullOrEmpty(wb) || Tools.isNullOrEmpty(request_url)) {
            return;
        }
        mAgentWeb.getUrlLoader().stopLoading();
        if (is_get) {
            String conect = "?";
            if (request_url.contains("?")) {
                conect = "&";
            }
            mAgentWeb.getUrlLoader().loadUrl(request_url + conect + post_data);
            mLogger.d("load url is:" + request_url + conect + post_data);
        } else {
            mAgentWeb.getUrlLoader().postUrl(request_url, post_data.getBytes());
            mLogger.d("load url is:" + request_url);

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "config changed!");
        // 输出试一下在每次屏幕改变时都被执行。
        super.onConfigurationChanged(newConfig);
        // Landscape swaps FORCE_NOT_FULLSCREEN for FULLSCREEN and portrait does the reverse; any
        // other orientation value leaves the flags alone.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //HORIZONTAL
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // AgentWeb.back() is tried first, and the default behaviour runs only when it does not
        // handle the press; the default also runs if back() throws.
        try {
            mLogger.d("onBackPressed");
            if (mAgentWeb != null && mAgentWeb.back()) {
                mLogger.d("back finish");
            } else {
                super.onBackPressed();

            }
        } catch (Exception e) {
            mLogger.e("onBackPressed" + e.getCause().toString());
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the package manager finds the named package; NameNotFoundException is
     * logged and becomes false.
     */
    public static boolean isPkgInstalled(Context ctx, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Looks up this application's own package through PackageInfo and returns "unknown" on
     * NameNotFoundException; onCreate uses the result to resolve the main layout.
     */
    public static String getPackageName1(Context ctx) {
        try {
            String packageName = ctx.getApplicationContext().getPackageManager()
                    .getPackageInfo(ctx.getApplicationContext().getPackageName(), 0)
                    .packageName;
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "unknown";
        }
    }



    // 内核初始化入口，当前为空实现
    public void initX5() {
    }

}
