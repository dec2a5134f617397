/*
 * Drives a logged-in user's real-name verification and play-time limit handling against a remote
 * certification service, and records every step in analytics. getVerifiedInfo lets the channel
 * adapter verify first; otherwise getHeVerifiedInfo queries the service and either reports the
 * result at once, or opens a verification activity that finishes the flow later through
 * onNameConfirm, onNameFailed or onNameCancel via the static nameCallBack. For minors, a one-time
 * notice dialog comes before antiInfo, which builds mAntiAddictInfo from the server JSON and hands
 * it to the account listener, either at once or from a main-thread timer. Each network call is
 * wrapped by a before and an after dcCubeRequest, so the after record carries the elapsed time.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeAntiAddict;
import com.misarel.hei.android.constants.HeiNameCode;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.observer.AntiTimerObserver;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.RetryNameVarifyDialog;
import com.misarel.hei.android.view.account.HeSDKNameActivity;
import com.misarel.hei.android.view.account.HeSDKNameAyncActivity;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKCertHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKCubeHelper {

  private static final String TAG = "[HeSDKCubeHelper] ";
  /**
   * Holds the callback from the latest goRealNameVerify, so the activities started there can end
   * the flow through the on* methods. Each new flow replaces it and nothing here clears it, so
   * later on* calls still reach the last stored callback.
   */
  private static HeSdkVerifiedCallBack nameCallBack;
  private HeSDKAccountListener _listener;
  /**
   * Rebuilt on every antiInfo call that passes its gates. The timer runnable and onLimitNotify
   * always read the newest object.
   */
  private AntiAddictInfo mAntiAddictInfo;
  /**
   * Set only when a popup has a positive remaining game time; cancelHandler removes the pending
   * runnable and resets this to null.
   */
  private Handler handler = null;
  /**
   * Prevents stacking first-login notices. It is reset only by the confirm button. While it is
   * true, further firstLoginAntiDialog calls return without running their onConfirm.
   */
  private boolean antiDialogShowing = false;
  private final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();
  private final HeSDKAccountHelper helper = HeSDKAccountHelper.getInstance();
  /**
   * Timestamp in milliseconds of the last updateGameDate call that got past the one-second check;
   * starting at 0 lets the first call through.
   */
  long callTime = 0;

  private HeSDKCubeHelper() {
  }

  public static HeSDKCubeHelper getInstance() {
    return HeRealNameHelperHolder.INSTANCE;
  }

  public void setAccountListener(HeSDKAccountListener cbl) {
    this._listener = cbl;
  }

  /**
   * Holder idiom: JVM class initialization creates INSTANCE exactly once, on the first getInstance
   * call.
   */
  private static class HeRealNameHelperHolder {

    private static final HeSDKCubeHelper INSTANCE = new HeSDKCubeHelper();
  }

  private UserInfo getUserInfo() {
    return userInfoManager.getUser();
  }

  /**
   * Shows a loading dialog and queries the service by game user id. A network failure opens the
   * retry dialog instead of calling back. Status 1 or 2 counts as verified and the callback gets
   * true, the adult flag and the age. Any other status goes to goRealNameVerify, and a parse error
   * reports failure code 4.
   */
  public void getHeVerifiedInfo(final Activity activity,
      final boolean isShowUI,
      final HeSdkVerifiedCallBack callback) {
    UIUtils.showLoadingDialog(activity);
    //查询实名信息
    String gid = HeSDKUserInfoManager.getInstance().getGameUserId();
    HeLog.d(TAG + "quaryNameInfoFromCube " + gid);
    // The returned timestamp is passed to the after record, so it can log the request duration.
    long requestTime = dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getBefore(), null, 0);
    HeSDKCertHelper.getInstance()
        .searchForCube(activity, gid, new HeSDKNetCallback() {
          @Override
          public void onResult(ResultCode resultCode, String response) {
            // Hidden on every result path, before any dialog or activity is shown.
            UIUtils.hideLoadingDialog(activity);
            if (resultCode != ResultCode.SUCCESS) {
              dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), response, requestTime);
              retryNameVerifyed(activity, isShowUI, callback);
              return;
            }
            dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), null, requestTime);

            try {
              JSONObject object = new JSONObject(response);
              int age = object.optInt("age");
              int status = object.optInt("status");
              boolean agreeToShare = object.optBoolean("agreeToShare");

              // The adult flag is 1 only for ages above 17. For age 17: adult 0, the underage flag
              // is set, the background service starts, and the callback waits until the notice is
              // confirmed. For age 18: adult 1 and the callback runs at once.
              if (status == 1 || status == 2) {
                int adult = age > 17 ? 1 : 0;
                dcUserPassPortInfo(HeiNameCode.SUCCESS.getValue(), "true",
                    "" + adult, "" + age, "", "", "");
                if (age < 18) {
                  HeSDKBuilder.getInstance().setUnderage(true);
                  AntiTimerObserver.getInstance().startBgService();
                  firstLoginAntiDialog(activity, object, "anti_quary",
                      () -> callback.onResult(true, adult, age, null, 0));
                } else {
                  callback.onResult(true, adult, age, null, 0);
                }
                // A share request goes out without waiting, whatever the callback received. An
                // UNKNOWN result writes no after record; success logs an empty error string.
                if (!agreeToShare) {
                  long shareRequestTime = dcCubeRequest(
                      DcStep.CUBE_SHARE_REALNAMES.getBefore(), null, 0);
                  HeSDKCertHelper.getInstance().share2Cube(activity, gid, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String response) {
                      if (resultCode == ResultCode.UNKNOWN) {
                        return;
                      }

                      dcCubeRequest(DcStep.CUBE_SHARE_REALNAMES.getAfter(),
                          resultCode == ResultCode.SUCCESS ? "" : response, shareRequestTime);
                    }
                  });
                }
              } else {
                //未实名,弹出实名界面
                HeLog.e(TAG + "addForCube realnames  failed status ： " + status);
                dcUserPassPortInfo(HeiNameCode.FAILED.getValue(), "false",
                    "0", "0", "", "", "");
                goRealNameVerify(activity, object, isShowUI, callback);
              }
            } catch (Exception e) {
              e.printStackTrace();
              callback.onResult(false, -1, 0, null, 4);
            }
          }
        });
  }

  /**
   * Stores the callback first so the activities can complete it later. A null object fails at once
   * with code 3. When otherRealNameInfo exists, the sync activity gets the full JSON and the
   * isShowUI flag. Otherwise callBackNoUi decides between the plain verification activity and a
   * result with no UI.
   */
  private void goRealNameVerify(Activity activity, JSONObject object, boolean isShowUI,
      HeSdkVerifiedCallBack callback) {
    nameCallBack = callback;
    if (object == null) {
      nameCallBack.onResult(false, -1, 0, null, 3);
      return;
    }

    if (object.optJSONObject("otherRealNameInfo") != null) {
      dcUserPassPortInfo(HeiNameCode.SHOW_NAMEASYNC_UI.getValue(),
          null, null, null, "", "", "");
      Intent intent = new Intent(activity, HeSDKNameAyncActivity.class);
      intent.putExtra("he_namesync_nameinfo", object.toString());
      intent.putExtra("he_namesync_showui", isShowUI);
      activity.startActivity(intent);
      return;
    }

    // When callBackNoUi returns true, it has already delivered a result carrying popupInfo and
    // code 0.
    if (callBackNoUi(object, isShowUI, callback)) {
      return;
    }

    dcUserPassPortInfo(HeiNameCode.SHOW_NAME_UI.getValue(),
        null, null, null, "", "", "");
    Intent intent = new Intent(activity, HeSDKNameActivity.class);
    intent.putExtra("he_name_tips", object.toString());
    activity.startActivity(intent);
  }

  /**
   * Returns true exactly when isShowUI is false. It re-parses a copy of the object and passes
   * popupInfo as a string, or null if it is absent. If the copy fails to parse, it still returns
   * true without calling back.
   */
  private boolean callBackNoUi(JSONObject object, boolean isShowUI, HeSdkVerifiedCallBack back) {
    if (!isShowUI) {
      try {
        JSONObject object1 = new JSONObject(object.toString());
        JSONObject object2 = object1.optJSONObject("popupInfo");
        String popupInfo = null;
        if (object2 != null) {
          popupInfo = object2.toString();
        }
        dcUserPassPortInfo(HeiNameCode.SHOW_NAME_UI.getValue(),
            "false", "0", "0", "", "", "");
        back.onResult(false, -1, 0, popupInfo, 0);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return true;
    }

    return false;
  }

  /**
   * Forwards the failure type to the stored callback, if any, and writes the type as the analytics
   * error field.
   */
  public void onNameFailed(int type) {
    HeLog.d(TAG
        + " getHeVerifiedInfo failed  " + type);
    if (nameCallBack != null) {
      nameCallBack.onResult(false, -1, 0, null, type);//auth fail
    }
    dcUserPassPortInfo(HeiNameCode.FAILED.getValue(), "false",
        "0", "0", "", "", "" + type);
  }

  /**
   * The adult flag depends only on age. The under-18 branch is taken only on success, as after
   * every other verification (a declined confirm carries age -1 and no info). Analytics zeroes
   * adult and age when success is false. The notice dialog uses the builder's current activity,
   * because no activity is passed in.
   */
  public void onNameConfirm(final boolean success, final int age, final JSONObject object) {
    int adult = age > 17 ? 1 : 0;
    dcUserPassPortInfo(HeiNameCode.SUCCESS.getValue(), String.valueOf(success),
        "" + (success ? adult : 0), "" + (success ? age : 0), "", "", "");
    if (success && age < 18) {
      HeSDKBuilder.getInstance().setUnderage(true);
      AntiTimerObserver.getInstance().startBgService();
      firstLoginAntiDialog(HeSDKBuilder.instance.getActivity(), object, "anti_varify", () -> {
        if (nameCallBack != null) {
          nameCallBack.onResult(success, adult, age, null, 0);
        }
      });
    } else {
      if (nameCallBack != null) {
        nameCallBack.onResult(success, adult, age, null, 0);
      }
    }
  }

  /**
   * Clears the resume-name flag and reports a failure with code 0. Step, interTime and duration
   * are passed in the name, idcard and error slots, so analytics logs the length of step, the
   * length of interTime and duration as the error code.
   */
  public void onNameCancel(String step, String interTime, String duration) {
    HeLog.d(TAG
        + " getHeVerifiedInfo cancel");
    HeSDKBuilder.getInstance().setResumeName(false);

    if (nameCallBack != null) {
      nameCallBack.onResult(false, -1, 0, null, 0);
    }

    dcUserPassPortInfo(HeiNameCode.CANCEL.getValue(), "false",
        "0", "0", step, interTime, duration);
  }

  /**
   * The shown flag is stored in shared preferences per channel uid, so each account sees the
   * notice once. Once it has been shown, later calls apply antiInfo and run onConfirm at once.
   * Otherwise both wait for the confirm button. antiInfo is always called with isTimer false here,
   * so playable popups are considered.
   */
  private void firstLoginAntiDialog(Activity activity,
      JSONObject antiAddictInfo, String step,
      Runnable onConfirm) {
    String akey = "anti_" + getUserInfo().getChannelUid();
    boolean shown = HeSharedPreferences.getBoolean(activity, akey);
    if (shown) {
      antiInfo(antiAddictInfo, step, false);
      if (onConfirm != null) {
        onConfirm.run();
      }
      return;
    }

    if (antiDialogShowing) {
      return;
    }
    antiDialogShowing = true;

    HeLog.d("show first login anti dialog " + shown + antiDialogShowing);

    // Logged before the dialog appears, under a fixed step name, whatever step was passed in.
    HeSDKAnalyticHelper.getInstance().dcAnit("anti_quary_dialog", antiAddictInfo.toString());

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(
        RRUtils.stringTo(activity, R.string.he_login_name_antititle));
    String appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId");
    // An appId of "vproject" selects a different message resource.
    if ("vproject".equals(appId)) {
      builder.setMessage(RR.string(activity, "he_realname_no_adult_content_vp"));
    } else {
      builder.setMessage(RR.string(activity, "he_realname_no_adult_content"));
    }
    builder.setPositiveButton(
        RRUtils.stringTo(activity, R.string.he_dialog_comfirm), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            antiDialogShowing = false;
            // Persisted before antiInfo and onConfirm run, so a failure in them still leaves the
            // notice marked as shown.
            HeSharedPreferences.put(activity, akey, true);
            antiInfo(antiAddictInfo, step, false);
            if (onConfirm != null) {
              onConfirm.run();
            }
          }
        });

    // Not cancelable, so the confirm button is the only way out, and the only place
    // antiDialogShowing is reset.
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * Close reports failure with code 0. Confirm reruns the whole query with the same arguments, so
   * another network failure opens a fresh retry dialog.
   */
  private void retryNameVerifyed(Activity activity,
      boolean isShowUI,
      HeSdkVerifiedCallBack callback) {
    dcUserPassPortInfo(HeiNameCode.SHOW_NETERROR_UI.getValue(),
        null, null, null, "", "", "");
    RetryNameVarifyDialog dialog = new RetryNameVarifyDialog(activity);
    dialog.setCancelable(false);
    dialog.setOnCancelClickListener(new RetryNameVarifyDialog.onCancelClickListener() {
      @Override
      public void onCloseClick() {
        dcUserPassPortInfo(HeiNameCode.SHOW_NETERROR_CANCEL.getValue(),
            null, null, null, "", "", "");
        dialog.cancel();
        callback.onResult(false, -1, 0, null, 0);
      }
    });
    dialog.setOnConfirmclickListener(new RetryNameVarifyDialog.onConfrimClickListener() {
      @Override
      public void onConfrimClick() {
        dcUserPassPortInfo(HeiNameCode.SHOW_NETERROR_COMFIRM.getValue(),
            null, null, null, "", "", "");
        getHeVerifiedInfo(activity, isShowUI, callback);
        dialog.cancel();
      }
    });
    dialog.show();
  }

  /**
   * 游戏防沉迷处理
   */
  public void antiInfo(JSONObject antiAddictInfo, String step, boolean isTimer) {
    // Processing happens only when the server node is "CN" and the anti switch is on; otherwise
    // mAntiAddictInfo, the listener and analytics are left untouched.
    if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
      HeLog.d(TAG + "非国服处理数据");
      return;
    }

    if (!HeSDKBuilder.getInstance().isAntiSwitch()) {
      HeLog.d(TAG + "防沉迷开关关闭");
      return;
    }

    HeLog.d(TAG + "AntiAddictInfo:" + antiAddictInfo.toString());

    // 剩余游戏时长,单位秒
    final int remainGameTime = antiAddictInfo.optInt("remainGameTime");
    // 剩余可支付金额
    final String remainPaymentAmount = antiAddictInfo.optString("remainPaymentAmount");
    // 游戏时间恢复的时间,在此时间之后游戏时间会恢复正常
    final String gameTimeRestoreTime = antiAddictInfo.optString("gameTimeRestoreTime");
    // A new object on each call, always marked not closable, with the remaining time stored as
    // text (a missing field gives "0").
    mAntiAddictInfo = new AntiAddictInfo();
    mAntiAddictInfo.setCanClose(false);
    mAntiAddictInfo.setRemainGameTime("" + remainGameTime);
    mAntiAddictInfo.setRemainPaymentAmount(remainPaymentAmount);
    mAntiAddictInfo.setGameTimeRestoreTime(gameTimeRestoreTime);
    mAntiAddictInfo.setExtendInfo(antiAddictInfo.toString());

    // Considered only on non-timer calls, so periodic re-queries never show it. It notifies at
    // once: url mode gives type 3 with the url, any other mode gives type 1 with title and
    // content.
    JSONObject playablePopupInfo = antiAddictInfo.optJSONObject("playablePopupInfo");
    if (playablePopupInfo != null && !isTimer) {
      boolean popup = playablePopupInfo.optBoolean("popup");
      if (popup) {
        String mode = playablePopupInfo.optString("mode");
        String title = playablePopupInfo.optString("title");
        String content = playablePopupInfo.optString("content");
        String url = playablePopupInfo.optString("url");

        if ("url".equals(mode)) {
          mAntiAddictInfo.setType(3);
          mAntiAddictInfo.setUrl(url);
        } else {
          mAntiAddictInfo.setMessage(content);
          mAntiAddictInfo.setTitle(title);
          mAntiAddictInfo.setType(1);
        }
        onLimitNotify();
      }
    }

    // Filled into the same object after the playable popup, so fields set earlier stay unless they
    // are overwritten. A non-url mode gives type 2 when btnClickAction is "logout", otherwise type
    // 1.
    JSONObject popupInfo = antiAddictInfo.optJSONObject("popupInfo");
    if (popupInfo != null) {
      boolean popup = popupInfo.optBoolean("popup");
      if (popup) {
        String mode = popupInfo.optString("mode");
        String title = popupInfo.optString("title");
        String content = popupInfo.optString("content");
        String url = popupInfo.optString("url");
        String btnClickAction = popupInfo.optString("btnClickAction");

        if ("url".equals(mode)) {
          mAntiAddictInfo.setType(3);
          mAntiAddictInfo.setUrl(url);
        } else {
          mAntiAddictInfo.setMessage(content);
          mAntiAddictInfo.setTitle(title);
          mAntiAddictInfo.setType(Objects.equals("logout", btnClickAction) ? 2 : 1);
        }
        //设置定时器
        if (remainGameTime > 0) {
          // Bound to the main looper, so the runnable and the listener run on the UI thread.
          cancelHandler();
          handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(runnable, remainGameTime * 1000L);
        } else {
          onLimitNotify();
        }
      }
    }

    // Logged with the given step and the raw JSON even when no popup fired.
    HeSDKAnalyticHelper.getInstance().dcAnit(step, antiAddictInfo.toString());
  }

  /**
   * Repeated calls do nothing after the first, because the handler reference is cleared.
   */
  public void cancelHandler() {
    if (handler != null) {
      handler.removeCallbacks(runnable);
      handler = null;
    }
  }

  /**
   * Sets the remaining time to "0" and notifies with whatever object mAntiAddictInfo holds when it
   * fires, which may be newer than the one that scheduled it.
   */
  private final Runnable runnable = new Runnable() {
    @Override
    public void run() {
      if (mAntiAddictInfo != null) {
        mAntiAddictInfo.setRemainGameTime("0");
        onLimitNotify();
      }
    }
  };

  /**
   * 防沉迷查询
   */
  public void queryAntiResult() {
    // Re-checks the limits only for a logged-in minor on "CN" with the switch on. A successful
    // query goes to antiInfo with isTimer true, so only popupInfo is acted on. A failure shows an
    // error dialog whose confirm calls this method again, repeating until a query succeeds or a
    // gate stops it.
    if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
      HeLog.d(TAG + "非国服处理数据");
      return;
    }

    if (!HeSDKBuilder.getInstance().isAntiSwitch()) {
      HeLog.d(TAG + "防沉迷开关关闭");
      return;
    }

    if (!HeSDKBuilder.getInstance().isLogin()) {
      HeLog.d(TAG + "用户未登录");
      return;
    }

    if (!HeSDKBuilder.getInstance().isUnderage()) {
      HeLog.d(TAG + "用户为成年人");
      return;
    }

    // Captured up front so the error dialog has an activity even from inside the callback.
    Activity activity = HeSDKBuilder.instance.getActivity();
    String gid = HeSDKUserInfoManager.getInstance().getGameUserId();
    long requestTime = dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getBefore(), null, 0);

    HeSDKCertHelper.getInstance()
        .searchForCube(HeSDKBuilder.getInstance().getActivity(), gid, new HeSDKNetCallback() {
          @Override
          public void onResult(ResultCode resultCode, String response) {
            if (resultCode != ResultCode.SUCCESS) {
              HeLog.e(TAG + "防沉迷查询失败,使用之前的配置回调游戏");
              dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), response, requestTime);
              showQueryRetryDialog(activity);
              return;
            }

            dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), null, requestTime);

            try {
              JSONObject object = new JSONObject(response);
              antiInfo(object, "anti_timer", true);
            } catch (Exception e) {
              HeLog.e(TAG, "防沉迷查询失败", e);
              showQueryRetryDialog(activity);
            }
          }
        });
  }

  /**
   * Shows a non-cancelable network-error dialog whose only button retries queryAntiResult.
   */
  private void showQueryRetryDialog(Activity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(
        RRUtils.stringTo(activity, R.string.he_realname_dialog_tips));
    builder.setMessage(
        RRUtils.stringTo(activity, R.string.he_realname_dialog_network_error));
    builder.setPositiveButton(
        RRUtils.stringTo(activity, R.string.he_dialog_comfirm), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            queryAntiResult();
          }
        });
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * Does nothing without a listener. The listener gets the shared object itself, so later changes
   * by antiInfo or the runnable are visible through it.
   */
  private void onLimitNotify() {
    if (_listener != null) {
      _listener.onLimitNotify(mAntiAddictInfo);
    }
  }

  /**
   * Submits the entered name and id number with agreeToShare set to true. Analytics records only
   * their lengths, and the raw response becomes the error field of the response record. A verified
   * status handles underage the same way getHeVerifiedInfo does and also clears the resume-name
   * flag.
   */
  public void realName(final Activity activity, final String name, final String idNum,
      final HeSdkVerifiedCallBack back) {
    UIUtils.showLoadingDialog(activity);
    dcUserPassPortInfo(HeiNameCode.CUBE_QUERY.getValue(), null, null, null, name, idNum, "");

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
      // Uppercased so letters in the id number are always sent in capitals.
      jsonObject.put("idCard", idNum.toUpperCase());
      jsonObject.put("name", name);
      jsonObject.put("agreeToShare", true);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    long requestTime = dcCubeRequest(DcStep.CUBE_REALNAMES.getBefore(), null, 0);
    HeSDKCertHelper.getInstance().addForCube2(activity, jsonObject, new HeSDKNetCallback() {
      @Override
      public void onResult(ResultCode resultCode, String response) {
        dcUserPassPortInfo(HeiNameCode.CUBE_QUERY_RESPONSE.getValue(), null, null, null,
            name, idNum, response);
        final int age;
        UIUtils.hideLoadingDialog(activity);
        if (resultCode == ResultCode.SUCCESS) {
          dcCubeRequest(DcStep.CUBE_REALNAMES.getAfter(), null, requestTime);
          try {
            JSONObject object = new JSONObject(response);
            int status = object.optInt("status");

            if (status == 1 || status == 2) {
              age = object.optInt("age");
              boolean agreeToShare = object.optBoolean("agreeToShare");
              HeLog.d(TAG + "实名成功 " + response);
              int adult = age > 17 ? 1 : 0;

              dcUserPassPortInfo(HeiNameCode.SUCCESS.getValue(), "true",
                  "" + adult, "" + age, "", "", "");
              HeSDKBuilder.getInstance().setResumeName(false);
              if (age < 18) {
                HeSDKBuilder.getInstance().setUnderage(true);
                AntiTimerObserver.getInstance().startBgService();
                firstLoginAntiDialog(activity, object, "anti_quary",
                    () -> back.onResult(true, adult, age, null, 0));
              } else {
                back.onResult(true, adult, age, null, 0);
              }
              if (!agreeToShare) {
                long shareRequestTime = dcCubeRequest(
                    DcStep.CUBE_SHARE_REALNAMES.getBefore(), null, 0);
                HeSDKCertHelper.getInstance().share2Cube(activity,
                    HeSDKUserInfoManager.getInstance().getGameUserId(), new HeSDKNetCallback() {
                      @Override
                      public void onResult(ResultCode resultCode, String response) {
                        if (resultCode == ResultCode.UNKNOWN) {
                          return;
                        }

                        dcCubeRequest(DcStep.CUBE_SHARE_REALNAMES.getAfter(), resultCode == ResultCode.SUCCESS ? "" : response, shareRequestTime);
                      }
                    });
              }
            } else {
              //未实名,弹出实名界面
              HeLog.e(TAG + "addForCube realnames  failed status ： " + status);
              dcUserPassPortInfo(HeiNameCode.FAILED.getValue(), "false",
                  "0", "0", "", "", "");
              // isShowUI is false here, so unless otherRealNameInfo exists, no verification
              // activity opens: the callback gets the popupInfo result.
              goRealNameVerify(activity, object, false, back);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the query path, a parse failure here reports age -1 with code 4.
            back.onResult(false, -1, -1, null, 4);
          }
        } else {
          HeLog.d(TAG + "实名失败  " + response);
          dcCubeRequest(DcStep.CUBE_REALNAMES.getAfter(), response, requestTime);
          // On failure, the response text is parsed as the numeric failure code handed to the
          // callback.
          back.onResult(false, -1, -1, null, Integer.parseInt(response));//auth fail
        }
      }
    });
  }

  /**
   * Always sends the account passport first; the bind relation to the certification service is
   * sent only for the "CN" server node.
   */
  public void passportUserInfo(Activity activity, UserInfo userInfo, String channelName) {
    passportForAccount(activity, userInfo, channelName);
    if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
      HeLog.d(TAG + "非国服不同步数据");
      return;
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("loginChannel", channelName);
      jsonObject.put("thirdPartyAppUserId", userInfo.getChannelUid());
      jsonObject.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
      jsonObject.put("operation", "bind");
      jsonObject.put("thirdPartyUnionId", userInfo.getUnionid());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HeLog.d(TAG + "passportUserInfo : " + jsonObject.toString());

    long requestTime = dcCubeRequest(DcStep.CUBE_RELATIONS.getBefore(), null, 0);
    HeSDKCertHelper.getInstance().passportForCube(activity, jsonObject, new HeSDKNetCallback() {
      @Override
      public void onResult(ResultCode resultCode, String response) {
        if (resultCode == ResultCode.UNKNOWN) {
          return;
        }
        dcCubeRequest(
            DcStep.CUBE_RELATIONS.getAfter(), resultCode == ResultCode.SUCCESS ? "" : response, requestTime);
      }
    });
  }

  /**
   * Missing nickname or head image becomes an empty string, and an action type of -1 becomes an
   * empty type. The init iv and secret go along with the parameters. The result is ignored.
   */
  public void passportForAccount(Activity activity, UserInfo userInfo, String channelName) {
    Parameter params = new Parameter();
    params.add("sdkUid", userInfo.getSdkUid());
    params.add("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
    params.add("appId", HeSDKBuilder.getInstance().getAppId());
    params.add("loginChannel", channelName);
    params.add("os", SysUtils.getOsVersion());
    params.add("nickname",
        TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
    params.add("headImg",
        TextUtils.isEmpty(userInfo.getHeadimgurl()) ? "" : userInfo.getHeadimgurl());
    params.add("platform", HeSDKBuilder.getInstance().getPlatform());
    params.add("channelUid", userInfo.getChannelUid());
    params.add("udid", UDIDUtils.getAndroidId(activity));
    params.add("type", userInfo.getActionType() != -1 ? userInfo.getActionType() + "" : "");
    params.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
    params.add("heiToken", getUserInfo().getHeiToken());

    HeSDKUserCenterHelper.getInstance().passportForAccount(activity, params,
        HeSDKBuilder.getInstance().getInitIv(),
        HeSDKBuilder.getInstance().getInitSecret(),
        new HeSDKNetCallback() {
          @Override
          public void onResult(ResultCode resultCode, String response) {
            if (resultCode == ResultCode.UNKNOWN) {
              return;
            }
          }
        });
  }

  /**
   * Delegates to the current channel's account adapter; nothing happens when no adapter exists for
   * the channel name.
   */
  public void reportAntiAddictExecute() {
    HeLog.d(TAG + " reportAntiAddictExecute ");
    String channelName = HeSDKBuilder.getInstance().getChannelName();
    ChannelAdapterBase adapterBase = ChannelAdapterFactory.getInstance()
        .getChannelAdapter(channelName);
    if (adapterBase != null) {
      adapterBase.getAccountAdapter().reportAntiAddictExecute();
    }
  }

  /**
   * The status string is sent with the game user id and release channel. The before record uses an
   * empty error instead of null, and an UNKNOWN result writes no after record.
   */
  public void updateForCube(Activity activity, String status) {
    JSONObject object = new JSONObject();
    try {
      object.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
      object.put("status", status);
      object.put("releaseChannel", HeSDKBuilder.getInstance().getChannelName());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    long requestTime = dcCubeRequest(DcStep.CUBE_STATUSES.getBefore(), "", 0);
    HeSDKCertHelper.getInstance().updateForCube(activity, object, new HeSDKNetCallback() {
      @Override
      public void onResult(ResultCode resultCode, String response) {
        if (resultCode == ResultCode.UNKNOWN) {
          return;
        }
        dcCubeRequest(
            DcStep.CUBE_STATUSES.getAfter(), resultCode == ResultCode.SUCCESS ? "" : response, requestTime);
      }
    });
  }

  /**
   * The adapter returns whether it took over verification, and then only channelVerifyback hears
   * the result. With no adapter, or a false return, the built-in flow runs and reports to
   * callBack.
   */
  public void getVerifiedInfo(final Activity activity, boolean isShowUI,
      final ChannelSDKVerifiedCallback channelVerifyback, HeSdkVerifiedCallBack callBack) {
    HeLog.d(TAG + " getVerifiedInfo ");
    String channelName = HeSDKBuilder.getInstance().getChannelName();
    ChannelAdapterBase adapterBase = ChannelAdapterFactory.getInstance()
        .getChannelAdapter(channelName);
    boolean support = false;
    if (adapterBase != null) {
      support = adapterBase.getAccountAdapter().getVerifiedInfo(activity, getUserInfo(),
          channelVerifyback);//sdk执行认证
    }

    if (!support) {
      //渠道不支持时走自有实名认证
      getHeVerifiedInfo(activity, isShowUI, callBack);
    }
  }

  public void updateGameDate(Activity activity, String status) {
    if (!HeSDKBuilder.getInstance().isLogin()) {
      HeLog.d(TAG + "当前用户未登录时调用上报");
      return;
    }

    //忽略 1 秒内的频繁调用
    if (System.currentTimeMillis() - callTime < 1000) {
      return;
    }

    callTime = System.currentTimeMillis();

    if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
      HeLog.d(TAG + "非国服不上报用户行为");
      return;
    }

    if (!HeAntiAddict.upGameInfo(HeSDKBuilder.getInstance().getChannelName())) {
      HeLog.d(TAG + "当前渠道不上报用户上下线行为");
      return;
    }

    if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getCubeId())) {
      HeLog.d(TAG + "CubeId 未配置,不上报上下线行为");
      return;
    }
    HeSDKCubeHelper.getInstance().updateForCube(activity, status);
  }

  /**
   * Returns the current time so the caller can pass it back later. Duration is computed only when
   * requestTime is positive: a before call at 1000 returns 1000, and an after call at 1450 logs a
   * duration of 450. Before calls pass 0 and so log a duration of 0.
   */
  public long dcCubeRequest(String step, String error, long requestTime) {
    long currentTime = System.currentTimeMillis();
    dcUserPassPortInfo(step, null, null, null, "", "", error, currentTime,
        requestTime > 0 ? (currentTime - requestTime) : 0);
    return currentTime;
  }

  /**
   * The int step is turned into text, and both timing fields are recorded as 0.
   */
  public void dcUserPassPortInfo(int step, String verified, String adult, String age,
      String name, String idcard, String error) {
    dcUserPassPortInfo("" + step, verified, adult, age, name, idcard, error, 0, 0);
  }

  /**
   * name and idcard only contribute their lengths, and length() is called on them, so they must
   * not be null. A null or empty verified, adult or age is left out, while error is always stored,
   * even when null. The channel comes from the current user's getFrom().
   */
  public void dcUserPassPortInfo(String step, String verified, String adult, String age,
      String name, String idcard, String error, long interTime, long duration) {
    HashMap<String, String> userInfoMap = new HashMap<String, String>();
    HeSDKUserInfoManager info = HeSDKUserInfoManager.getInstance();
    userInfoMap.put("channel_name", info.getUser().getFrom());
    userInfoMap.put("op_step", step);
    userInfoMap.put("input_length", "" + name.length());
    userInfoMap.put("input_length_idcard", "" + idcard.length());
    userInfoMap.put("error_code", error);
    if (!TextUtils.isEmpty(verified)) {
      userInfoMap.put("verified", verified);
    }
    if (!TextUtils.isEmpty(adult)) {
      userInfoMap.put("adult", adult);
    }
    if (!TextUtils.isEmpty(age)) {
      userInfoMap.put("age", age);
    }
    userInfoMap.put("category", "hei_passport");
    userInfoMap.put("inter_time", "" + interTime);
    userInfoMap.put("load_duration_all", "" + duration);
    HeSDKAnalyticHelper.getInstance().dcUserInfo(userInfoMap);
  }
}
