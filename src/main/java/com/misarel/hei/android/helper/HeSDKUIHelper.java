/*
 * Routes SDK user-interface requests to the current channel adapter's UI adapter, and falls back
 * to built-in dialogs when that adapter has none. The singleton resolves the channel adapter once,
 * from the builder's channel name, and stores it in a static field that every other method reads.
 * Exit, community, update and store-page calls are posted to the activity's UI thread before they
 * touch the adapter. The has-queries answer false when no adapter was found. The anti-addiction
 * and authorization dialogs are built directly and report the user's choice through a confirm
 * listener.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.function.UIAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.callback.HeSDKConfirmListener;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.view.ExitGameDialog;
import com.misarel.hei.android.view.dialog.AuthInfo;
import com.misarel.hei.android.view.dialog.HeAlertDialog;
import com.misarel.hei.core.R;

import java.util.HashMap;

public class HeSDKUIHelper {

    private static final String TAG = "[HeSDKUI] ";
    private static HeSDKUIHelper instance = null;
    /**
     * Set once in getInstance. It is null when the factory has no adapter for the channel, and
     * then every method takes its fallback path or does nothing.
     */
    private static ChannelAdapterBase channelAdapterBase = null;

    public static HeSDKUIHelper getInstance() {
        // The adapter lookup runs only when the instance is first created, so the builder's
        // channel name must be set before the first call. A later channel change is not picked up.
        if (instance == null) {
            instance = new HeSDKUIHelper();
            String channelName = HeSDKBuilder.getInstance().getChannelName();
            channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        }

        return instance;
    }

    private HeSDKUIHelper() {
    }

    public void exit(final Activity activity, final ChannelSDKCallback callback) {

        HeLog.d(TAG + " exit call ...");

        // Posted to the UI thread because both branches show a dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (channelAdapterBase != null) {
                    UIAdapterBase uiAdapterBase = channelAdapterBase.getUIAdapter();

                    // Channels with no UI adapter, or with one that has no exit UI, get the
                    // built-in confirm dialog instead.
                    if (uiAdapterBase == null || !uiAdapterBase.hasExit()) {
                        showHeExit(activity, callback);
                        return;
                    }

                    uiAdapterBase.exit(activity, new ChannelSDKCallback() {
                        @Override
                        public void onResult(int status, int errorCode, String params) {

                            HeLog.d(TAG + " exit callback, status = " + status + ", errorCode = " + errorCode + ", params = " + params);

                            // 1 表示确认退出，其余视为取消
                            if (status == 1) {
                                // Normalized to the codes showHeExit uses, 1 for exit and 2 for
                                // stay, with errorCode 0 and empty params. The channel's own
                                // errorCode and params are dropped.
                                callback.onResult(1, 0, "");
                            } else {
                                callback.onResult(2, 0, "");
                            }
                        }
                    });
                } else {
                    showHeExit(activity, callback);
                }
            }
        });
    }

    /**
     * Confirm reports 1 and cancel reports 2, always with errorCode 0 and empty params. This is
     * the same contract as the channel path in exit, so callers handle both paths alike.
     */
    private void showHeExit(Activity activity, ChannelSDKCallback callback) {
        ExitGameDialog exitGameDialog = new ExitGameDialog(activity);
        exitGameDialog.setOnConfirmclickListener(new ExitGameDialog.onConfrimClickListener() {
            @Override
            public void onConfrimClick() {
                callback.onResult(1, 0, "");
                exitGameDialog.cancel();
            }
        });
        exitGameDialog.setOnCancelClickListener(new ExitGameDialog.onCancelClickListener() {
            @Override
            public void onCancelClick() {
                callback.onResult(2, 0, "");
                exitGameDialog.cancel();
            }
        });
        exitGameDialog.show();
    }

    public void openCommunity(final Activity activity, final ChannelSDKCallback callback) {

        HeLog.d(TAG + " openCommunity call ...");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (channelAdapterBase != null) {
                    // With no adapter nothing runs, so the callback is never invoked.
                    channelAdapterBase.getUIAdapter().openCommunity(activity, callback);
                }
            }
        });
    }

    /**
     * Answered on the calling thread rather than posted.
     */
    public boolean hasCommunity() {

        HeLog.d(TAG + " hasCommunity call ...");

        if (channelAdapterBase != null) {
            return channelAdapterBase.getUIAdapter().hasCommunity();
        }

        return false;
    }

    /**
     * Picks one of three presentations from the info's type. Type 3 loads its URL in a popup web
     * view, type 2 shows a dialog whose only button ends the game, and any other type shows an
     * acknowledge-only dialog. Unlike exit, this method does not post to the UI thread, so it must
     * be called on it.
     */
    public void showLimitDialog(Activity context, AntiAddictInfo antiAddictInfo, HeSDKConfirmListener listener) {
        if (antiAddictInfo.getType() == 3) {
            View root = View.inflate(context, RR.layout(context, "he_window_web_layout"), null);

            // 获取窗口上的窗体
            WebView webView = root.findViewById(RR.id(context, "pop_window_webview"));

            // 获取窗口上的关闭图标
            Button close = root.findViewById(RR.id(context, "pop_window_close"));

            // 设置可以支持webview的js
            webView.getSettings().setJavaScriptEnabled(true);

            // 避免打开第三方浏览器
            webView.setWebViewClient(new WebViewClient());

            // 加载防沉迷信息中的url链接地址
            webView.loadUrl(antiAddictInfo.getUrl());

            // 创建一个popupWindow，把布局he_window_web_layout放入即将进行显示
            final PopupWindow popupWindow = new PopupWindow(root, 1000, 1000);

            // 设置PopupWindow可以触摸
            popupWindow.setTouchable(true);

            // 点击PopupWindow外部不关闭
            popupWindow.setOutsideTouchable(false);

            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // 关闭的点击事件
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 关闭窗口
                    popupWindow.dismiss();
                    // Closing the web popup is reported the same way as the type 2 exit, before
                    // the listener receives 0.
                    HeSDKUserCenter.reportAntiAddictExecute();
                    listener.onConfirmReceived(0);
                }
            });
            // The popup is shown centered at a fixed 1000 by 1000 pixels, whatever the screen
            // size.
            popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(antiAddictInfo.getTitle());

            builder.setMessage(antiAddictInfo.getMessage());

            // The button label follows the type: the exit string for type 2, the acknowledge
            // string otherwise.
            builder.setPositiveButton(antiAddictInfo.getType() == 2 ? context.getResources().getString(R.string.he_realname_exit) : context.getResources().getString(R.string.he_realname_anti_know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (antiAddictInfo.getType() == 2) {
                        // All reporting happens first, the offline state, then the execution
                        // report, then the listener's 0. Only after that does the activity finish
                        // and the process get killed, because nothing runs once the process ends.
                        HeSDKCubeHelper.getInstance().updateGameDate(HeSDKBuilder.getInstance().getActivity(), "offline");
                        HeSDKUserCenter.reportAntiAddictExecute();
                        listener.onConfirmReceived(0);
                        context.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else {
                        HeLog.d(TAG + "当前弹窗无需处理");
                        listener.onConfirmReceived(0);
                    }

                }
            });

            // The dialog can't be dismissed by back or outside taps, so the positive button is the
            // only way out and the listener is always reached.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Each time the dialog is shown, a device_auth event with auth_step 0 is recorded. The
     * listener then gets 1 for confirm or 2 for cancel.
     */
    public void showAuthDialog(Activity activity, AuthInfo authInfo, final HeSDKConfirmListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("auth_step", "0");
        HeSDKAnalyticHelper.getInstance().record("device_auth", map);
        HeAlertDialog dialog = new HeAlertDialog(activity).builder();
        dialog.setCancelable(false).setGone();
        dialog.setTitle(authInfo.getTitle());
        dialog.setHtmlMsg(authInfo.getMessage());
        // Without isCanCancel only the confirm button exists. Since the dialog is non-cancelable,
        // the listener can then only ever receive 1.
        if (authInfo.isCanCancel()) {
            dialog.setNegativeButton(authInfo.getCancel(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConfirmReceived(2);
                }
            });
        }
        dialog.setPositiveButton(authInfo.getConfirm(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmReceived(1);
            }
        });
        dialog.show();
    }

    /**
     * Like hasCommunity, this answers on the calling thread and returns false without an adapter.
     */
    public boolean hasAppUpdate() {
        HeLog.d(TAG + " hasAppUpdate call ...");

        if (channelAdapterBase != null) {
            return channelAdapterBase.getUIAdapter().hasAppUpdate();
        }

        return false;
    }

    /**
     * Does nothing without an adapter, and has no callback to report the outcome.
     */
    public void appUpdate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (channelAdapterBase != null) {
                    channelAdapterBase.getUIAdapter().appUpdate(activity);
                }
            }
        });
    }

    public boolean hasReview() {

        HeLog.d(TAG + " hasReview call ...");

        if (channelAdapterBase != null) {
            return channelAdapterBase.getUIAdapter().hasReview();
        }

        return false;
    }

    /**
     * Posted to the UI thread like appUpdate, and it has no effect when no adapter was resolved.
     */
    public void openReview(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (channelAdapterBase != null) {
                    channelAdapterBase.getUIAdapter().openReview(activity);
                }
            }
        });
    }


}
