/*
 * Runs a two-step phone sign-in, or phone binding, inside a dialog. The user picks a calling code
 * from a list read from an asset file, enters a number, requests an SMS code, then submits that
 * code to log in. The isGetCode flag decides which step the submit button performs and which of
 * the two panels is visible. The area code and number that the code request was sent for are kept
 * in fields, and both the login step and the resend link use those stored values rather than the
 * current input. Each network request is reported to analytics by one dcMobileStep call before it
 * starts and one when it ends.
 */
package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginDialog extends Dialog {

	private TextView title, submit, tips, getCodeMsg, localCounty, countDown;
	private EditText phoneNum, phoneCode;
	private ImageButton close, back;
	private ImageView arrow;
	/**
	 * Both callbacks stay null until their setters are called; the close click and the login
	 * success handler skip the call when the callback is null, and the dialog never dismisses
	 * itself.
	 */
	private onCancelClickListener noOnclickListener;
	private onConfrimClickListener yesOnclickListener;
	private RelativeLayout relGetCode, relLogin;
	private ListView lv_list;
	private Activity context = null;
	private static final String TAG = "[MobileLoginDialog]  ";
	/**
	 * Shared with the adapter, so a list position here is the same as a row position in lv_list.
	 */
	private List<HeCountryInfo> countrys;
	private JSONArray array;
	/**
	 * The area code and number of the most recent code request. They are set in the response
	 * callback whether that request succeeded or failed, and they are read by the login and resend
	 * steps.
	 */
	private String getCodeAreaCode;
	private String getCodePhoneNum;
	/**
	 * BIND changes the title and tips, the "source" request parameter and which analytics call
	 * dcMobileStep makes; any other category is treated as a login.
	 */
	private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;

	public void setOnCancelClickListener(onCancelClickListener listener) {
		this.noOnclickListener = listener;
	}

	public void setOnConfirmclickListener(onConfrimClickListener listener) {
		this.yesOnclickListener = listener;
	}

	/**
	 * 0 turns off the code length check on submit; it is set from the "codeLength" field of the
	 * code response.
	 */
	private int codeLength = 0;

	public MobileLoginDialog(Activity paramContext) {
		super(paramContext, R.style.HeDialog);
		this.context = paramContext;
	}

	// onCreate
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.he_login_phonenum);
		setCanceledOnTouchOutside(false);
		// initData must run before initView because the adapter is built over countrys, and
		// initView must run before initEvent because the listeners are attached to the views it
		// looks up.
		initData();
		initView();
		initEvent();
	}

	private void initData() {
		countrys = new ArrayList<HeCountryInfo>();
		// If the asset text does not parse as a JSON array, the exception is printed and the
		// country list stays empty.
		String json = CommonUtils.readAssetsTxt(context, "countrycode.json");
		try {
			array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject optJSONObject = array.optJSONObject(i);
				// "cn" becomes the display name and "phone_code" the code without a plus sign,
				// which the adapter adds when drawing the row.
				String country = optJSONObject.optString("cn");
				String phone_code = optJSONObject.optString("phone_code");
				HeCountryInfo heCountry = new HeCountryInfo();
				heCountry.setCountryCode(phone_code);
				heCountry.setCountryName(country);
				countrys.add(heCountry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		// 确定
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取验证码
				if (isGetCode) {
					String phone = phoneNum.getText().toString();

					// Only with area code "86" is the number checked by RegexUtils.isMobile; for
					// any other selected code it is sent exactly as typed.
					if ("86".equals(localCode) && !RegexUtils.isMobile(phone)) {
						HeLog.d(TAG + "手机号格式错误");
						Toast.makeText(
								context,
								RR.stringTo(context, "he_login_phonenum_error"),
								Toast.LENGTH_SHORT).show();
					} else {
						getVerifyCode(localCode, phone);
					}
				} else { // 登录

					String code = phoneCode.getText().toString();
					// For example, with codeLength 6 the input "1234" shows the error toast, while
					// with codeLength 0 input of any length, including empty, goes to
					// loginWithMobile.
					if (code.length() != codeLength && codeLength != 0) {
						Toast.makeText(
								context,
								RR.stringTo(context, "he_login_phonecode_error"),
								Toast.LENGTH_SHORT).show();
					} else {
						// Uses the area code and number stored by the last code request, not the
						// current country selection.
						loginWithMobile(getCodeAreaCode, getCodePhoneNum,
								code);
					}
				}
			}
		});

		// 关闭
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					noOnclickListener.onCloseClick();
				}
			}
		});

		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the number panel; with isGetCode true, the next submit requests a new
				// code instead of logging in.
				relGetCode.setVisibility(View.VISIBLE);
				relLogin.setVisibility(View.GONE);
				back.setVisibility(View.GONE);
				submit.setText("获取验证码");
				isGetCode = true;
			}
		});
		// 选择当前国家
		localCounty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The arrow shows up while the list is hidden and down while it is shown.
				if (isCountryListShow) {
					isCountryListShow = false;
					lv_list.setVisibility(View.GONE);
					arrow.setImageResource(R.drawable.he_arrow_up);
				} else {
					lv_list.setVisibility(View.VISIBLE);
					arrow.setImageResource(R.drawable.he_arrow_down);
					isCountryListShow = true;
				}
			}
		});

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexing countrys by the row position is valid because the adapter draws the
				// same list in the same order.
				HeCountryInfo heCountryInfo = countrys.get(position);
				String countryName = heCountryInfo.getCountryName();
				String countryCode = heCountryInfo.getCountryCode();
				// Only changes the code for the next request; the stored getCodeAreaCode used by
				// login and resend stays as it was.
				localCode = countryCode;
				localCounty.setText(countryName);
				isCountryListShow = false;
				lv_list.setVisibility(View.GONE);
				arrow.setImageResource(R.drawable.he_arrow_up);
			}
		});

		countDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resends to the stored number. This view is made unclickable when the countdown
				// starts and clickable again in onFinish.
				getVerifyCode(getCodeAreaCode, getCodePhoneNum);
			}
		});
	}

	private void initView() {

		close = (ImageButton) this
				.findViewById(R.id.he_login_btn_close); // 关闭

		back = (ImageButton) this.findViewById(R.id.he_login_btn_back); // 返回

		submit = (TextView) this.findViewById(R.id.he_login_btn_confirm); // 确认
		title = (TextView) this
				.findViewById(R.id.he_login_tv_title); // 标题

		relGetCode = (RelativeLayout) this
				.findViewById(R.id.he_login_rel_code); // 获取验证码
		relLogin = (RelativeLayout) this
				.findViewById(R.id.he_login_rel_login); // 验证登录

		relGetCode.setVisibility(View.VISIBLE);
		relLogin.setVisibility(View.GONE);
		back.setVisibility(View.GONE);
		isGetCode = true;

		localCounty = (TextView) this.findViewById(R.id.he_login_tv_code_select); // 所在国家

		phoneNum = (EditText) this.findViewById(R.id.he_login_et_code); // 手机号

		tips = (TextView) this.findViewById(R.id.he_login_tv_tips); // 提示

		arrow = (ImageView) this.findViewById(R.id.he_login_iv_select); // 箭头

		countDown = (TextView) this.findViewById(R.id.he_login_tv_num); // 倒计时

		phoneCode = (EditText) this.findViewById(R.id.he_login_et_num); // 短信验证码

		getCodeMsg = (TextView) this.findViewById(R.id.he_login_tv_msg); // 验证码发送提示

		// The category is read here only once, when the dialog is created. setDcLoginCategory must
		// therefore be called before the dialog is first shown for the title and tips to change,
		// while the request parameters and analytics read the category at call time.
		if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
			title.setText("手机号绑定");
			tips.setText("您将绑定该手机号到当前游戏账号");
		}

		MyBaseAdapter myBaseAdapter = new MyBaseAdapter(context, countrys);
		lv_list = (ListView) this.findViewById(R.id.he_login_lv_country);
		lv_list.setAdapter(myBaseAdapter);
		lv_list.setVisibility(View.GONE);
	}

	private boolean isCountryListShow = false;

	/**
	 * True means submit requests a code; initView sets it to true and a successful code request
	 * sets it to false.
	 */
	private boolean isGetCode = false;

	/**
	 * The calling code used by the next code request until the user picks a country.
	 */
	private String localCode = "86";

	/**
	 * Runs 60 seconds and ticks every second. The same timer is restarted by each successful code
	 * request.
	 */
	private CountDownTimer timer = new CountDownTimer(60000L, 1000L) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down; for example, 59980 ms gives 59.
			long l = millisUntilFinished / 1000;
			// When the rounded value reaches 0, the finished state is set at once, so the label
			// never shows 0.
			if (l == 0) {
				onFinish();
			}
			if (l != 0) {
				countDown.setText("" + l);
			}

		}

		@Override
		public void onFinish() {
			countDown.setText(RR.stringTo(context, "he_login_getcode"));
			countDown.setClickable(true);
		}
	};

	// 获取验证码
	private void getVerifyCode(final String localNum, final String phoneNum) {
		// The returned time is passed back as the start time of the matching "after" event, which
		// gives the request its duration.
		final long begin = dcMobileStep(DcStep.GET_CODE.getBefore(), "", "", 0L);

		UIUtils.showLoadingDialog(context);
		Parameter parameter = new Parameter();
		parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
		parameter.add("channelName", HeLoginChannel.mobile.name());
		parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
		// Sent as "area-number", for example "86" and "12345" give "86-12345"; login and the saved
		// preference use the same format.
		parameter.add("phone", localNum + "-" + phoneNum);
		parameter.add("ip", NetworkUtils.getIpAddress(context));
		parameter.add("source", dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND ? "bind"
				: "login");
		HeSDKUserCenterHelper.getInstance().getVerifyCode(context, parameter,
				HeSDKBuilder.getInstance().getInitIv(),
				HeSDKBuilder.getInstance().getInitSecret(),
				new HeSDKNetCallback() {

					@Override
					public void onResult(HeSDKNetCallback.ResultCode code, String data) {
						// Stored before the result is checked, so a failed request also changes
						// the target that login and resend will use.
						getCodePhoneNum = phoneNum;
						getCodeAreaCode = localNum;
						UIUtils.hideLoadingDialog(context);
						if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
							HeLog.d(TAG + "获取验证码成功");
							try {
								JSONObject jsonObject = new JSONObject(data);
								// optInt returns 0 when the field is absent, which turns off the
								// length check; if parsing throws, the previous codeLength is
								// kept.
								codeLength = jsonObject.optInt("codeLength");
							} catch (Exception e) {
								e.printStackTrace();
							}
							dcMobileStep(DcStep.GET_CODE.getAfter(),
									"success", "", begin);

							relGetCode.setVisibility(View.GONE);
							relLogin.setVisibility(View.VISIBLE);
							back.setVisibility(View.VISIBLE);
							getCodeMsg.setText("验证码已发送至手机号： " + localNum + "-"
									+ phoneNum);
							isGetCode = false;
							// The "0" text set just after start is replaced by the remaining
							// seconds on the first tick, and clicking is blocked until onFinish.
							timer.start();
							countDown.setText("0");
							countDown.setClickable(false);
							submit.setText(dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND ? "立即绑定"
									: "立即登录");
						} else {
							HeLog.d(TAG + "获取验证码失败 " + data);
							// On failure the raw response text is shown as the toast message.
							Toast.makeText(context, data, Toast.LENGTH_SHORT)
									.show();
							dcMobileStep(DcStep.GET_CODE.getAfter(), "failed",
									data, begin);
						}
					}
				});
	}

	// 手机登录
	private void loginWithMobile(final String localNum, final String phoneNum,
			String phoneCode) {
		final long begin = dcMobileStep(DcStep.LOGIN_CONFIRM.getBefore(), "", "", 0L);
		UIUtils.showLoadingDialog(context);
		Parameter parameter = new Parameter();
		parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
		parameter.add("channelName", HeLoginChannel.mobile.name());
		parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
		parameter.add("phone", localNum + "-" + phoneNum);
		parameter.add("code", phoneCode);
		parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
		parameter.add("subChannelName", "");
		parameter.add("deviceModel", SysUtils.getPhoneVersion());
		parameter.add("deviceBrand", SysUtils.getPhoneBrand());
		HeSDKUserCenterHelper.getInstance().loginUserCenter(
				context,
				parameter,
				HeSDKBuilder.getInstance().getInitIv(),
				HeSDKBuilder.getInstance().getInitSecret(),
				new HeSDKNetCallback() {

					@Override
					public void onResult(HeSDKNetCallback.ResultCode code, String data) {
						UIUtils.hideLoadingDialog(context);

						if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
							HeLog.d(TAG + "登录成功");

							// Saved only after a successful login, under this key and in the
							// "area-number" format.
							HeSharedPreferences.put(context,
									"heLogin_phoneNum", localNum
											+ "-" + phoneNum);
							dcMobileStep(DcStep.LOGIN_CONFIRM.getAfter(),
									"success", "", begin);
							// The caller receives the raw response and the full number and is
							// responsible for closing the dialog.
							if (yesOnclickListener != null) {
								yesOnclickListener.onConfrimClick(data,
								         (localNum + "-" + phoneNum));
							}
						} else {
							HeLog.d(TAG + "登录失败");
							// The user sees a fixed message, while the server response goes only
							// to the analytics event.
							Toast.makeText(
									context,
									RR.stringTo(context, "he_login_failed"),
									Toast.LENGTH_SHORT).show();
							dcMobileStep(DcStep.LOGIN_CONFIRM.getAfter(),
									"failed", data, begin);
						}
					}
				});
	}

	public interface onCancelClickListener {
		void onCloseClick();
	}

	public interface onConfrimClickListener {
		public void onConfrimClick(String data, String tel);
	}

	/**
	 * Must be called before show() for the title and tips to change; see initView.
	 */
	public void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory category) {
		this.dcLoginCategory = category;
	}

	/**
	 * Returns the current time. The duration is that time minus startTime when startTime is
	 * positive, otherwise 0; for example, a start of 1000 and a current time of 1750 give 750.
	 * "Before" steps pass 0.
	 */
	private long dcMobileStep(String step, String status, String data,
			long startTime) {
		long currentTime = System.currentTimeMillis();
		long duration = 0;
		if (startTime > 0) {
			duration = currentTime - startTime;
		}

		// Binding reports against getUser(), login against getTempUser(). Note that dcBind takes
		// data before status while dcLogin takes status before data.
		if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
			HeSDKAnalyticHelper.getInstance().dcBind(
					HeSDKUserInfoManager.getInstance().getUser().getFrom(),
					HeLoginChannel.mobile.name(),
					HeSDKUserInfoManager.getInstance().getUser()
							.getChannelUid(), "", step, data, status,
					currentTime, duration);
		} else {
			HeSDKAnalyticHelper.getInstance().dcLogin(
					dcLoginCategory,
					HeSDKUserInfoManager.getInstance().getTempUser().getFrom(),
					HeSDKUserInfoManager.getInstance().getTempUser()
							.getSubChannelName(), step, status, data, "", false,
					HeSDKBuilder.getInstance().getLogIndex(), currentTime,
					duration);
		}
		return currentTime;
	}
}
