/*
 * Drives the verification-code screen of the account flows. It copies the phone number, email,
 * password and analytics category from the host activity, shows the target address, and waits for
 * the code input to complete. A completed code goes to a mobile login or to an email registration,
 * depending on mobileLogin. On success the response is handed to the account helper and the host
 * closes; on failure an error toast appears along with a retry button that resubmits the last
 * code. A countdown timer keeps the resend label disabled for the cooldown, and resending requests
 * a new code and restarts the countdown. The static fields are shared by every instance of this
 * fragment.
 */
package com.misarel.hei.android.view.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.edit.VerificationCodeInputView;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

public class HeCodeFragment extends HeBaseFragment {

	public VerificationCodeInputView etPhoneCode;

	public TextView title, accountInfo, issue, retry, disCount;

	private String phoneNum;

	private String email;

	private String password;

	private CountDownTimer timer;

	private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory;

	/**
	 * Last code completed in the input, kept so the retry button can resubmit it without retyping.
	 */
	public static String codeNum;

	/**
	 * Refreshed from the builder on view creation and again from a successful code response.
	 */
	public static int codeLength = 4;

	/**
	 * Cooldown in seconds, shown on the resend label and used to size the timer; it is refreshed
	 * from the builder on view creation and from the code response.
	 */
	public static int coolDownSeconds = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.he_login_phonenum_code, null);

		// Falls back to empty strings and the LOGIN category when no host activity was set.
		phoneNum = activity != null ? activity.phone : "";
		email = activity != null ? activity.email : "";
		password = activity != null ? activity.pwd : "";
		dcLoginCategory = activity != null ? activity.dcLoginCategory
				: HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
		// These reads must come before initView, which builds the timer from coolDownSeconds.
		codeLength = HeSDKBuilder.getInstance().getCodeLength();
		coolDownSeconds = HeSDKBuilder.getInstance().getCoolDownSeconds();
		initView(view);

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-reads the host's values on each visibility change, so a reused fragment shows the
		// current address.
		phoneNum = activity != null ? activity.phone : "";
		email = activity != null ? activity.email : "";
		password = activity != null ? activity.pwd : "";
		dcLoginCategory = activity != null ? activity.dcLoginCategory
				: HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
		if (!TextUtils.isEmpty(phoneNum)) {
			accountInfo.setText(phoneNum);
		}

		if (!TextUtils.isEmpty(email)) {
			accountInfo.setText(email);
		}
	}

	private void initView(View view) {
		title = (TextView) view.findViewById(RR.id(getContext(), "he_account_tv_login_code_title"));
		accountInfo = (TextView) view.findViewById(RR.id(getContext(), "he_account_tv_msg"));
		disCount = (TextView) view.findViewById(RR.id(getContext(), "he_account_tv_num"));

		if (!TextUtils.isEmpty(phoneNum)) {
			accountInfo.setText(phoneNum);
		}

		// Applied after the phone number, so the email wins when both are set.
		if (!TextUtils.isEmpty(email)) {
			accountInfo.setText(email);
		}

		etPhoneCode = (VerificationCodeInputView) view.findViewById(RR.id(getContext(),
				"he_account_et_num"));

		issue = (TextView) view.findViewById(RR.id(getContext(), "he_account_btn_confirm2"));
		retry = (TextView) view.findViewById(RR.id(getContext(), "he_account_btn_confirm3"));
		// Retry stays hidden until a submission fails.
		retry.setVisibility(View.GONE);

		issue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String appId = "";
				// The community app id comes from one assets key for the CN node and from another
				// key for every other node.
				if (HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
					appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(), "gsp_android_community_appid");
				} else {
					appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(), "gsp_android_community_oversea_appid");
				}
				HeSDKCommunityHelper.goHeCommunity(getActivity(), appId, "", "",
						"", "", UDIDUtils.getAndroidId(getContext()), "0",
						"0", "", "",
						"0", HeSDKUserInfoManager.getInstance().getTempUser().getFrom(),
						"", HeSDKBuilder.getInstance().getDcPlatform(),
						UDIDUtils.getAndroidId(getContext()),
						GspMetaInfo.getInstance().getSessionUuid(),
						false, true, false, "issue", 1);
			}
		});

		etPhoneCode.setOnInputListener(new VerificationCodeInputView.OnInputListener() {

			@Override
			public void onInput() {

			}

			@Override
			public void onComplete(String phoneCode) {
				// Saved before submitting so that retry can reuse it.
				codeNum = phoneCode;
				if (mobileLogin) {
					loginWithMobile(phoneNum, phoneCode);
				} else {
					registWithEmail(email, password, phoneCode);
				}
			}
		});

		etPhoneCode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					etPhoneCode.requestFocus();
					HeLog.d(TAG+"etPhoneCode 获取焦点");
				}
				// Returning false lets the input view still handle the touch itself.
				return false;
			}
		});

		disCount.setClickable(false);
		disCount.setText(coolDownSeconds + "");
		// Total length is coolDownSeconds * 1000 ms with one-second ticks, so 60 gives 60000 ms.
		// The timer starts at once, so resend is locked when the screen opens.
		timer = new CountDownTimer(coolDownSeconds * 1000, 1000) {
			// 这个是逐个计时的具体操作
			@Override
			public void onTick(long millisUntilFinished) {
				HeLog.d(TAG+"onTick : " + millisUntilFinished);
				disCount.setClickable(false);
				// Integer division floors the remainder, so 59400 ms shows 59. Below one second
				// the value is 0, and the label switches to the get-code text early.
				long data = millisUntilFinished / 1000;
				if (data == 0) {
					onFinish();
				}

				if (data != 0) {
					disCount.setText("" + data);
				}
			}
			// 倒计时结束时的方法
			@Override
			public void onFinish() {
				// 恢复初始值
				disCount.setText(RR.stringTo(getContext(), "he_login_getcode"));
				// Re-enables the label so it can request a new code.
				disCount.setClickable(true);
			}
		}.start();

		disCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mobileLogin) {
					// Both channels go through getCodeByEmail; only the channel name and the
					// address differ.
					getCodeByEmail(HeLoginChannel.mobile.name(), phoneNum);
				} else {
					getCodeByEmail(HeLoginChannel.email.name(), email);
				}
			}
		});

		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mobileLogin) {
					// Uses the stored codeNum, which holds the last completed code.
					loginWithMobile(phoneNum, codeNum);
				} else {
					registWithEmail(email, password, codeNum);
				}
			}
		});
	}

	/**
	 * 手机登陆
	 *
	 * @param mTelephoneNumber
	 */
	private void loginWithMobile(final String mTelephoneNumber, String phoneCode) {
		// A startTime of 0 gives a zero duration, and the returned timestamp becomes the start for
		// the after-step.
		final long requestTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "", "", 0);

		UIUtils.showLoadingDialog(getActivity());

		Parameter parameter = new Parameter();
		parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
		parameter.add("channelName", HeLoginChannel.mobile.name());
		parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
		parameter.add("phone", mTelephoneNumber);
		parameter.add("code", phoneCode);
		parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
		parameter.add("subChannelName", "");
		parameter.add("deviceModel", SysUtils.getPhoneVersion());
		parameter.add("deviceBrand", SysUtils.getPhoneBrand());

		HeSDKUserCenterHelper.getInstance().loginUserCenter(getContext(), parameter,
				HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
				new HeSDKNetCallback() {
					@Override
					public void onResult(ResultCode resultCode, String msg) {
						// The dialog is hidden before either branch, so it never stays up after a
						// response.
						UIUtils.hideLoadingDialog(getActivity());
						if (resultCode == ResultCode.SUCCESS) {
							// On success the phone number is saved, resume login is turned off,
							// the response goes to loginSuccess, and the step is logged before the
							// host closes.
							HeLog.d(TAG+"登录成功");
							HeSharedPreferences.put(getContext(),"heLogin_phoneNum",mTelephoneNumber);
							HeSDKBuilder.getInstance().setResumeLogin(false);
							HeSDKAccountHelper.getInstance().loginSuccess(getActivity(), msg, mTelephoneNumber, dcLoginCategory);
							dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", requestTime);
							// The host reference may already have been cleared by onDestroy, hence
							// the null check.
							if (HeCodeFragment.this.activity != null) {
								HeCodeFragment.this.activity.finish();
							}
						} else {
							HeLog.d(TAG+"登录失败");
							toastMsg(getActivity(),msg);
							dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "", requestTime);
							// Showing retry lets the user resubmit the same code after a failure.
							retry.setVisibility(View.VISIBLE);
						}
					}
				});
	}


	private void registWithEmail(final String mEmailAddress, String mCipherPassword, final String vcode) {
		// The before-step carries the code in its error field.
		final long requestTime = dcStep(DcStep.REGISTER_CONFIRM.getBefore(), "", "code：" + vcode, 0);
		UIUtils.showLoadingDialog(getActivity());

		Parameter parameter = new Parameter();
		parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
		parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
		parameter.add("channelName", "email");
		parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
		parameter.add("account", mEmailAddress);
		parameter.add("password", mCipherPassword);
		parameter.add("type", "2");
		parameter.add("code", vcode);

		HeSDKUserCenterHelper.getInstance().regist(getContext(), parameter,
				HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
				new HeSDKNetCallback() {
					@Override
					public void onResult(ResultCode resultCode, String msg) {
						UIUtils.hideLoadingDialog(getActivity());
						if (resultCode == ResultCode.SUCCESS) {
							dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "success", "", requestTime);
							HeLog.d(TAG+"注册登录成功" + msg);
							HeSharedPreferences.put(getContext(),"heLogin_email",mEmailAddress);
							HeSDKBuilder.getInstance().setResumeLogin(false);
							HeSDKAccountHelper.getInstance().loginSuccess(getActivity(), msg, mEmailAddress, dcLoginCategory);
							// requireActivity throws IllegalStateException if the fragment is no
							// longer attached when the response arrives.
							requireActivity().finish();
						} else {
							dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "failed", "code: " + vcode, requestTime);
							HeLog.d(TAG+"登录失败");
							toastMsg(getActivity(),msg);
							retry.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/*
	 * 获取验证码 channelName : email or mobile (非email即手机)  platform, channelName, appId, mail 邮件地址 手机号
	 * clientIp  source
	 */
	private void getCodeByEmail(String channelName, final String mail) {
		final long requestTime = dcStep(DcStep.GET_CODE.getBefore(), "", "", 0);
		UIUtils.showLoadingDialog(getActivity());

		Parameter parameter = new Parameter();
		parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
		parameter.add("channelName", channelName);
		parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
		parameter.add("mail", mail);
		parameter.add("clientIp", NetworkUtils.getIpAddress(getContext()));
		parameter.add("source", "app");
		parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

		HeSDKUserCenterHelper.getInstance().getCodeByEmail(getContext(), parameter,
				HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
				new HeSDKNetCallback() {
					@Override
					public void onResult(ResultCode resultCode, String msg) {
						UIUtils.hideLoadingDialog(getActivity());
						if (resultCode == ResultCode.SUCCESS) {
							HeLog.d(TAG+"获取验证码成功");
							dcStep(DcStep.GET_CODE.getAfter(), "success", "", requestTime);

							try {
								JSONObject jsonObject = new JSONObject(msg);
								// optInt returns 0 for a missing key, so a response without these
								// fields sets both values to 0.
								codeLength = jsonObject.optInt("codeLength");
								coolDownSeconds = jsonObject.optInt("coolDownSeconds");

								// start() restarts the timer built in initView from its full
								// length and relocks the label.
								timer.start();
								disCount.setClickable(false);
								disCount.setText(coolDownSeconds + "");
							} catch (Exception e) {
								// A success body that is not JSON ends up here, leaving the label
								// and the timer unchanged.
								e.printStackTrace();
							}

						} else {
							HeLog.d(TAG+"获取验证码失败");
							toastMsg(getActivity(), msg);
							dcStep(DcStep.GET_CODE.getAfter(), "failed", msg, requestTime);
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops further ticks from updating the label once the view is gone.
		if(timer != null){
			timer.cancel();
		}
	}
}
