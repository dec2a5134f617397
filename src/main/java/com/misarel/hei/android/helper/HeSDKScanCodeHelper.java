/*
 * Runs a scan-to-login flow: it gets camera permission, opens a scanner activity, and reports each
 * outcome to a HeSDKResultListener with code 1 for success and 0 for failure. generateQrLoginInfo
 * is the entry point. The scanned URI is checked against one expected host, and its query
 * parameters are sent to the user center for verification. On state 11 a confirmation dialog
 * appears, and confirming sends a second request to the same endpoint that adds the temporary
 * user's channel data and succeeds on state 12. Each step logs an analytics event through
 * dcScanCode, and the scanned fields travel as method arguments, so the lazily created singleton
 * is the only shared state.
 */
package com.misarel.hei.android.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountDcHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.permissions.OnPermission;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.misarel.scancode.ScanCodeActivity;
import com.misarel.scancode.ScanCodeConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码相关
 */
public class HeSDKScanCodeHelper {

    /**
     * Prefix passed to HeLog.e as the tag in the login-flow error logs.
     */
    private static final String TAG = "[ScanCode] ";

    /**
     * Created on the first getInstance call and kept for the life of the process; it holds no
     * per-flow data, so separate flows share nothing through it.
     */
    private static HeSDKScanCodeHelper instance;

    private HeSDKScanCodeHelper() {
    }

    public static HeSDKScanCodeHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKScanCodeHelper();
        }
        return instance;
    }

    /**
     * 扫码
     */
    public void scanCode(final Activity activity, final HeSDKResultListener listener) {

        // If camera permission is already granted, the scanner opens directly; otherwise the
        // permission request's result decides between opening the scanner and showing an
        // explanation dialog.
        if (HePermissions.isHasPermission(activity, Manifest.permission.CAMERA)) {
            scanCodeShow(activity, listener);
        } else {
            HePermissions.with(activity)
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermission() {
                        // Reached when the request grants permission; isAll is not consulted,
                        // since the camera is the only permission requested.
                        @Override
                        public void hasPermission(List<String> permissions, boolean isAll) {
                            scanCodeShow(activity, listener);
                        }

                        @Override
                        public void noPermission(List<String> permissions, boolean isNever) {
                            // On refusal a dialog explains the need for the camera; its positive
                            // button opens this app's system settings page without calling the
                            // listener, while its negative button reports code 0 with the message
                            // "no permission".
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(RR.string(activity, "he_permission_camera"));
                            builder.setPositiveButton(
                                    RR.string(activity, "he_permission_ok")
                                    , new DialogInterface.OnClickListener() { //设置警告框确认按钮和事件
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //打开设置页
                                            HeSDKUtilsHelper.getInstance().openSystemSettings(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        }
                                    });
                            builder.setNegativeButton(
                                            RRUtils.stringTo(activity, R.string.he_dialog_cancel)
                                            , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            listener.onMessageReceived(0, "scancode", "no permission");
                                        }
                                    });
                            // Non-cancelable, so the dialog can only be closed through one of its
                            // two buttons, which keeps the listener outcome tied to an explicit
                            // choice.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    });
        }
    }

    /**
     * Configures the scanner's appearance and behaviour, looking up resources by name through RR,
     * then launches ScanCodeActivity and turns its activity result into exactly one listener call
     * tagged "scancode".
     */
    public void scanCodeShow(Activity activity, final HeSDKResultListener listener) {
        ScanCodeConfig.create(activity).setStyle(1001)      //扫码动画类型
                .setPlayAudio(true)                                 //是否扫描成功后进行提示音播放
                .setAudioId(RR.raw(activity, "beep"))               //扫描成功后的提示音资源
                .setLimitRect(true)                                 //是否限制扫描区域
                .setScanSize(600, 0, 0)               //扫码框大小控制
                .setShowFrame(true)                                 //是否显示扫码保护框
                .setFrameColor(RR.color(activity, "whilte"))       //扫码框颜色
                .setFrameRadius(2)                                  //扫码框圆角宽度
                .setFrameWith(4)                                    //扫码框路径宽度
                .setFrameLength(15)                                 //扫码框四角的路径长度
                .setShowShadow(true)                                //是否显示扫码框以外阴影部分
                .setShadeColor(RR.color(activity, "black_tran30"))  //扫码框以外阴影的颜色
                .setScanMode(2)                                     //扫码条的移动方向
                .setScanDuration(3000)                              //扫码条移动的持续时间
                .setScanBitmapId(RR.mipmap(activity, "scan_wechatline"))
                .setIdentifyMultiple(true)                          //扫码识别场景：true:多个码、false：单个码
                .setQrCodeHintDrawableWidth(120)
                .setQrCodeHintDrawableHeight(120)
                .setStartCodeHintAnimation(true)
                .setQrCodeHintAlpha(0.5f)
                .buidler()
                .start(ScanCodeActivity.class, new ActivityResultCallback<ActivityResult>() {

                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent intent = result.getData();
                        // Only RESULT_OK with an Intent that carries extras counts as a scan; a
                        // cancelled scan, a missing Intent or missing extras each report code 0
                        // with an empty message.
                        if (resultCode == Activity.RESULT_OK && intent != null) {
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                // A code_type of 0 is logged as a one-dimensional barcode and any
                                // other value as a QR code; only the code string reaches the
                                // listener, with code 1.
                                int codeType = bundle.getInt("code_type");
                                String code = bundle.getString("code");
                                HeLog.d(String.format("扫码结果：\n码类型: %s  \n码值  : %s", codeType == 0 ? "一维码" : "二维码", code));
                                listener.onMessageReceived(1, "scancode", code);
                            } else {
                                listener.onMessageReceived(0, "scancode", "");
                            }
                        } else {
                            listener.onMessageReceived(0, "scancode", "");
                        }
                    }
                });
    }


    /**
     * 扫码登录， 生成授权登录码
     */
    public void generateQrLoginInfo(final Activity activity, final HeSDKResultListener listener) {

        // Records the start of the flow with empty token, device and uid fields, because nothing
        // has been scanned yet.
        HeSDKAccountDcHelper.dcScanCode("", "", "", "", "scancode_start", "");

        // 第一步：扫码获取token
        getInstance().scanCode(activity, new HeSDKResultListener() {
            // Re-tags scanner results as "qrlogin": a scanner failure passes its message through
            // with code 0, and a success goes on to URI parsing and server verification.
            @Override
            public void onMessageReceived(int code, String tag, String message) {

                // 扫码成功
                if (code == 1) {
                    try {
                        // The scanned text must parse as a URI on one expected host. Any other
                        // host is logged and reported with code 0. A text with no host makes getHost
                        // return null, and the resulting exception lands in the catch below, which
                        // reports its message with code 0.
                        Uri uri = Uri.parse(message);
                        if (!uri.getHost().equalsIgnoreCase("user.mihoyo.com")) {
                            HeLog.e(TAG, "二维码不合规，扫码信息如下：" + message);
                            listener.onMessageReceived(0, "qrlogin", "invalid qrcode");
                            return;
                        }
                        // Uri.getQueryParameter returns null for a missing key, so absent fields
                        // are forwarded to the request as null rather than stopping the flow.
                        String refreshToken = uri.getQueryParameter("refreshToken");
                        String deviceUdid = uri.getQueryParameter("udid");
                        String devicePlatform = uri.getQueryParameter("platform");
                        String deviceAppId = uri.getQueryParameter("appId");
                        String deviceIp = uri.getQueryParameter("ip");
                        String deviceServerNode = uri.getQueryParameter("serverNode");

                        // Analytics event for a code that passed the host check, keyed by the
                        // scanned token, device id and device platform.
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify", "");

                        verifyRefreshToken(activity, refreshToken, deviceUdid, devicePlatform, deviceAppId, deviceServerNode, deviceIp, listener);
                    } catch (Exception exception) {
                        // Any exception from parsing or from starting verification is logged and
                        // reported to the caller as a "qrlogin" failure carrying the exception
                        // message.
                        HeLog.e(TAG, "扫码解析出现异常", exception);
                        listener.onMessageReceived(0, "qrlogin", exception.getMessage());
                    }

                }
                else {
                    listener.onMessageReceived(0, "qrlogin", message);
                }

            }
        });
    }


    /**
     * 校验token
     */
    private void verifyRefreshToken(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final String deviceAppId, final String deviceServerNode, final String deviceIp, final HeSDKResultListener listener) {
        // Builds the verification request from the scanned device's fields plus this client's
        // platform, server node and app id from HeSDKBuilder; asyncUserinfo later sends the same
        // fields with channel data added.
        Parameter param = new Parameter();
        param.add("refreshToken", refreshToken);
        param.add("deviceUdid", deviceUdid);
        param.add("devicePlatform", devicePlatform);
        param.add("deviceIp", deviceIp);
        param.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        param.add("appId", deviceAppId);
        param.add("serverNode", deviceServerNode);
        param.add("clientServerNode", HeSDKBuilder.getInstance().getServerNode());
        param.add("clientAppId", HeSDKBuilder.getInstance().getAppId());

        //网络请求，显示加载中菊花
        UIUtils.showLoadingDialog(activity);

        // The request is given the SDK's init IV and secret from HeSDKBuilder. The loading dialog
        // shown just before is hidden first in the callback, so it closes whatever the outcome.
        HeSDKUserCenterHelper.getInstance().generateQrLoginInfo(activity, param, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                //隐藏加载
                UIUtils.hideLoadingDialog();

                if (resultCode == ResultCode.SUCCESS) {
                    try {
                        JSONObject info = new JSONObject(data);

                        // optInt yields 0 when state is missing or not numeric, so such a reply
                        // falls into the failure branch; for example, {"state":11} opens the
                        // confirmation dialog, while {"state":3,"msg":"x"} reports
                        // "verifyRefreshToken failed: 3  x".
                        int state = info.optInt("state");
                        String msg = info.optString("msg");

                        if (state == 11) {
                            // Only a verified token reaches the confirmation dialog; the listener
                            // is not called here but later, from the dialog or from asyncUserinfo.
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_success", "");

                            // 第1步：token校验 成功 显示确认框
                            showAlertDialog(activity, refreshToken, deviceUdid, devicePlatform, deviceAppId, deviceServerNode, deviceIp, listener);
                        }
                        else {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", "verifyRefreshToken failed: " + state + "  " + msg);

                            listener.onMessageReceived(0, "qrlogin", "verifyRefreshToken failed: " + state + "  " + msg);
                        }

                    } catch (JSONException e) {
                        // A body that is not JSON is reported verbatim, in both the analytics
                        // detail and the listener message.
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", "verifyRefreshToken failed: " + data);
                        listener.onMessageReceived(0, "qrlogin", "verifyRefreshToken failed: " + data);
                    }
                } else {
                    // For a non-success result code, the raw data string is used as the message,
                    // with no prefix.
                    HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", data);
                    listener.onMessageReceived(0, "qrlogin", data);
                }

            }
        });
    }


    /**
     * 异步更新userinfo  sdk 登录接口
     */
    private void asyncUserinfo(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final String deviceAppId, final String deviceServerNode, final String deviceIp, final HeSDKResultListener listener) {
        Parameter param = new Parameter();
        // The channel uid, token and name come from HeSDKUserInfoManager's temporary user, so one
        // must exist by the time the user confirms; the uid is read once so that the events in the
        // callback can carry it.
        String channelUid = HeSDKUserInfoManager.getInstance().getTempUser().getChannelUid();

        param.add("refreshToken", refreshToken);
        param.add("deviceUdid", deviceUdid);
        param.add("devicePlatform", devicePlatform);
        param.add("deviceIp", deviceIp);
        param.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        param.add("appId", deviceAppId);
        param.add("serverNode", deviceServerNode);
        param.add("clientServerNode", HeSDKBuilder.getInstance().getServerNode());
        param.add("clientAppId", HeSDKBuilder.getInstance().getAppId());
        param.add("channelUid", channelUid);
        param.add("channelToken", HeSDKUserInfoManager.getInstance().getTempUser().getChannelToken());
        param.add("channelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());

        // Same endpoint as verifyRefreshToken; the server tells the two requests apart only by
        // their parameters, and this one reports success with a different state.
        UIUtils.showLoadingDialog(activity);

        HeSDKUserCenterHelper.getInstance().generateQrLoginInfo(activity, param, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                //隐藏加载
                UIUtils.hideLoadingDialog();

                if (resultCode == ResultCode.SUCCESS) {
                    try {
                        JSONObject info = new JSONObject(data);

                        int state = info.optInt("state");
                        String msg = info.optString("msg");

                        // Here success is state 12 rather than 11; any other value, including a
                        // missing state read as 0, reports "asyncUserinfo failed: " followed by
                        // the state and msg.
                        if (state == 12) {
                            // The success event carries the server's msg as its detail, and the
                            // listener then gets code 1, which ends the whole flow successfully.
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_success", msg);

                            listener.onMessageReceived(1, "qrlogin", "asyncUserinfo success");
                        }
                        else {

                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_failed", "asyncUserinfo failed: " + state + "  " + msg);

                            listener.onMessageReceived(0, "qrlogin", "asyncUserinfo failed: " + state + "  " + msg);
                        }

                    } catch (JSONException e) {
                        // A non-JSON body is logged and reported verbatim, as in
                        // verifyRefreshToken.
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_failed", "asyncUserinfo failed: " + data);
                        listener.onMessageReceived(0, "qrlogin", "asyncUserinfo failed: " + data);
                    }
                } else {
                    HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_async_failed", data);

                    listener.onMessageReceived(0, "qrlogin", data);
                }

            }
        });
    }


    /**
     * 弹出对话框，确认是否登录
     */
    private void showAlertDialog(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final String deviceAppId, final String deviceServerNode, final String deviceIp, final HeSDKResultListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The message fills a string resource with this app's name. Confirming logs
        // scancode_confirm_success and hands off to asyncUserinfo, which makes the final listener
        // call; cancelling logs scancode_verify_cancel and ends the flow with code 0.
        builder.setMessage(activity.getResources().getString(R.string.he_scan_dialog_login_now, SysUtils.getAppName(activity)))
                .setPositiveButton(RRUtils.stringTo(activity, R.string.he_scan_dialog_login_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_confirm_success", "");

                        // 第2步：异步注册token  userinfo
                        asyncUserinfo(activity, refreshToken, deviceUdid, devicePlatform, deviceAppId, deviceServerNode, deviceIp, listener);
                    }
                })
                .setNegativeButton(RRUtils.stringTo(activity, R.string.he_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_cancel", "");

                        listener.onMessageReceived(0, "qrlogin", "uer cancel");
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }
}
