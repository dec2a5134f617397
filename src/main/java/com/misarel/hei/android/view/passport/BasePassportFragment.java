/*
 * Base class for the screens shown inside the passport dialog. It wires the shared controls
 * (close, back, privacy checkbox, help link and the row of other-login icons) and reports user
 * actions to the OnPassportDialogClickListener passed to the constructor. The privacy consent flag
 * lives in the presenter borrowed from the parent HePassportDialogFragment. The checkbox writes to
 * that flag and is re-read from it on resume and whenever the screen is shown again, so sibling
 * screens share one value. Subclasses supply loginType() and can turn on the back and close
 * buttons or fill setCodeText to show a verification-code countdown.
 */
package com.misarel.hei.android.view.passport;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.view.base.BaseFragment;
import com.misarel.hei.android.view.edit.DensityUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.core.R;

import java.util.List;

/**
 * Passport Fragment 基类
 */
public abstract class BasePassportFragment extends BaseFragment {
    /**
     * Back button, shown or hidden in initView according to showBackView(); package-private so
     * other passport classes in this package can reach it.
     */
    AppCompatImageView backView;

    private AppCompatImageView closeView;
    private CheckBox cbPrivacy;
    /**
     * Screen that opened this one. When it is non-null, back switches to it instead of calling the
     * listener's plain back handler; set from the "loginSource" argument or through
     * setLoginSource.
     */
    protected PassportLoginType loginSource;

    /**
     * Resolved lazily by getPresenter from the parent fragment and cached once found.
     */
    private PassportContract.HePassportPresenter hePassportPresenter;
    protected OnPassportDialogClickListener onPassportDialogClickListener;
    /**
     * Filled by subclasses, since getCountDownTimer only builds a timer and does not store it;
     * cancelled and cleared in onDestroyView.
     */
    protected CountDownTimer countDownTimer;

    public BasePassportFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        this.onPassportDialogClickListener = onPassportDialogClickListener;
    }

    @Override
    protected void initView() {
        // Arguments are read first, so a "privacyChecked" argument reaches the presenter before
        // the checkbox below reads the presenter's flag.
        loadArguments();
        adjustDialogHeight();

        cbPrivacy = (CheckBox) getViewById(R.id.he_passport_cb_privacy);
        if (cbPrivacy != null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
            // Each toggle is written straight to the shared presenter, which is what lets other
            // passport screens see the same consent state.
            cbPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> getPresenter().setCheckPrivacy(isChecked));
        }

        View vIssue = getViewById(R.id.he_passport_issue);
        if (vIssue != null) {
            vIssue.setOnClickListener(v -> goIssue());
        }

        //关闭
        closeView = (AppCompatImageView) getViewById(R.id.he_passport_close);
        closeView.setOnClickListener(v -> {
            // The cancel is reported with the current analytics category before the listener
            // closes the dialog.
            HeSDKAccountHelper.getInstance().loginCancel(getDcLoginCategory());
            onPassportDialogClickListener.onCloseClick();
        });

        //返回
        backView = (AppCompatImageView) getViewById(R.id.he_passport_back);
        backView.setOnClickListener(v -> {
            // When onBackClick has already switched to the stored source screen, the listener's
            // generic back handler is skipped.
            if (onBackClick()) {
                return;
            }
            onPassportDialogClickListener.onBackClick(loginType());
        });

        backView.setVisibility(showBackView() ? View.VISIBLE : View.GONE);
        closeView.setVisibility(showCloseView() ? View.VISIBLE : View.GONE);
        setPrivacy();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("loginSource")) {
                String sourceType = arguments.getString("loginSource");
                // The source arrives as a string and is mapped to a PassportLoginType by
                // PassportLoginType.getLoginType.
                loginSource = PassportLoginType.getLoginType(sourceType);
            }
            if (arguments.containsKey("privacyChecked")) {
                getPresenter().setCheckPrivacy(arguments.getBoolean("privacyChecked"));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }

        // A screen coming back into view reports its own content height again and re-syncs the
        // checkbox, because a sibling screen may have changed the shared flag while this one was
        // hidden.
        adjustDialogHeight();
        if (cbPrivacy != null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cbPrivacy != null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
        }
    }

    /**
     * 返回
     *
     * @return true if the dialog switched back to the login source
     */
    private boolean onBackClick() {
        if(null!=loginSource)
        {
            // Passes the stored source as the target and this screen's type as the new source, so
            // the dialog can return to where it came from.
            onPassportDialogClickListener.onChangeLoginType(loginSource,loginType());
            return true;
        }
        return false;

    }

    protected abstract PassportLoginType loginType();

    protected boolean showCloseView() {
        //子类复写
        return false;
    }

    protected boolean showBackView(){
        return false;
    }

    /**
     * Returns null when the parent is not a HePassportDialogFragment. A null result is not cached,
     * so later calls look at the parent again.
     */
    PassportContract.HePassportPresenter getPresenter() {
        if (hePassportPresenter != null) {
            return hePassportPresenter;
        }
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HePassportDialogFragment) {
            hePassportPresenter = ((HePassportDialogFragment) parentFragment).presenter;
        }
        return hePassportPresenter;
    }

    /**
     * Falls back to LOGIN when there is no presenter or the presenter has no category.
     */
    HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory(){
        if (getPresenter() != null && getPresenter().getDcLoginCategory() != null) {
            return getPresenter().getDcLoginCategory();
        }
        return HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
    }

    private void setPrivacy() {
        TextView textView = (TextView) getViewById(R.id.he_passport_tv_privacy);
        if (textView == null) {
            return;
        }

        String userAgreement = RRUtils.stringTo(getContext(), R.string.he_passport_privacy_user_agreement);
        String agreement = RRUtils.stringTo(getContext(), R.string.he_passport_privacy_agreement);
        // The privacy sentence is a format string filled with the two link titles, so both titles
        // appear verbatim in the result and can be located below.
        String privacy = requireContext()
            .getResources()
            .getString(RRUtils.string(getContext(), R.string.he_passport_privacy),
                userAgreement, agreement);

        // Html.fromHtml renders any markup in the formatted privacy string before the link spans
        // are added, so the links are found in the rendered text.
        SpannableString str = new SpannableString(Html.fromHtml(privacy));

        // Offsets are searched in the rendered text. For example, a title of length 4 found at
        // index 10 gives the span range 10 to 14, with the end exclusive.
        int userIndex = str.toString().indexOf(userAgreement);
        int userEnd = userIndex + userAgreement.length();
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                String userUrl;
                // Without a presenter the URL is empty, and an empty URL makes the click do
                // nothing rather than fire a VIEW intent.
                if (getPresenter() == null) {
                    userUrl = "";
                } else {
                    userUrl = getPresenter().getProtocolUrl();
                }
                if (TextUtils.isEmpty(userUrl)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(userUrl);
                intent.setData(content_url);
                startActivity(intent);
            }
        };

        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the title outside the link and
        // its colour.
        str.setSpan(userSpan, userIndex, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(
            new ForegroundColorSpan(RRUtils.colorTo(getContext(), R.color.color_38afff)),
            userIndex, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int index = str.toString().indexOf(agreement);
        int indexEnd = index + agreement.length();
        ClickableSpan indexSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                String agreementUrl;
                if (getPresenter() == null) {
                    agreementUrl = "";
                } else {
                    agreementUrl = getPresenter().getAgreementUrl();
                }
                if (TextUtils.isEmpty(agreementUrl)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(agreementUrl);
                intent.setData(content_url);
                startActivity(intent);
            }
        };
        str.setSpan(indexSpan, index, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(
            new ForegroundColorSpan(RRUtils.colorTo(getContext(), R.color.color_38afff)),
            index, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(str);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Empty hook called by the countdown timer. Subclasses override it to show the remaining time,
     * and the reset flag is true once the countdown ends.
     */
    protected void setCodeText(String text, boolean reset) {

    }

    protected CountDownTimer getCountDownTimer(int second) {
        // The duration is second × 1000 ms with one tick per second. Integer division of the
        // remaining millis truncates, so 45300 ms remaining shows as "45 s".
        return new CountDownTimer(1000L * second, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCodeText(millisUntilFinished / DateUtils.SECOND_IN_MILLIS + " s", false);
            }

            @Override
            public void onFinish() {
                setCodeText("", true);
            }
        };
    }

    protected void goIssue() {
        // A CN server node reads the domestic community app id from assets; any other node reads
        // the oversea key.
        String appid = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(), "gsp_android_community_appid") :
            PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(), "gsp_android_community_oversea_appid");

        HeSDKCommunityHelper.goHeCommunity(requireActivity(), appid, "", "", "",
            "", UDIDUtils.getAndroidId(requireContext()),
            "0", "0", "", "",
            "0", HeSDKUserInfoManager.getInstance().getTempUser().getFrom(), "", HeSDKBuilder.getInstance().getDcPlatform(),
            UDIDUtils.getAndroidId(requireContext()),
            GspMetaInfo.getInstance().getSessionUuid(),
            false, true, false, "ask");
    }


    // other login
    public void renderOtherLogins(List<PassportLoginType> loginTypeList) {
        // A null or empty list hides the whole other-login section and leaves the container
        // untouched.
        if (loginTypeList == null || loginTypeList.size() == 0) {
            showOtherLoginList(false);
            return;
        }

        LinearLayout viewById = (LinearLayout) getViewById(R.id.he_passport_other_login_ll);
        // The container is cleared first, so calling this again replaces the icons instead of
        // appending to them.
        viewById.removeAllViews();

        for (PassportLoginType login : loginTypeList) {
            if (login == null) {
                continue;
            }
            ImageView view = generateOtherLoginImage(login, viewById);
            // Runs after the container's next layout. It grows the hit rect of view by 100 px on
            // each side and installs the result on view's parent, but only if view has a View
            // parent at that moment.
            viewById.post(() -> {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                int clickTouchRange = 100;
                bounds.top -= clickTouchRange;
                bounds.bottom += clickTouchRange;
                bounds.left -= clickTouchRange;
                bounds.right += clickTouchRange;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            });
            // The icon added here comes from its own call to generateOtherLoginImage, which posts
            // its own 14dp touch-area expansion.
            viewById.addView(generateOtherLoginImage(login, viewById));
        }
    }

    protected void showOtherLoginList(boolean showLine) {
        Guideline guideline = (Guideline) getViewById(R.id.guideline);
        // The guideline sits at half height when the section is shown and collapses to 0 when it
        // is hidden.
        guideline.setGuidelinePercent(showLine ? 0.5f : 0f);
        int visible = showLine ? View.VISIBLE : View.GONE;
        getViewById(R.id.he_passport_other_login_ll).setVisibility(visible);
        getViewById(R.id.v_other_login_line).setVisibility(visible);
        getViewById(R.id.he_passport_other_login).setVisibility(visible);
    }

    private ImageView generateOtherLoginImage(PassportLoginType loginType, LinearLayout viewById) {
        ImageView imageView = new ImageView(requireContext());

        // Icons are 17dp square with 8dp of horizontal margin on each side, converted to pixels
        // for the current density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(requireContext(), 17),
            DensityUtils.dp2px(requireContext(), 17));
        layoutParams.setMargins(DensityUtils.dp2px(requireContext(), 8), 0, DensityUtils.dp2px(requireContext(), 8), 0);
        imageView.setLayoutParams(layoutParams);

        imageView.setImageResource(RRUtils.drawable(requireContext(), loginType.getLoginIcon()));
        // The tapped type becomes the target, and this screen's loginType() is passed as the
        // source so the next screen can come back here.
        imageView.setOnClickListener((v) -> otherLogin(loginType, loginType()));
        viewById.post(() -> {
            Rect bounds = new Rect();
            imageView.getHitRect(bounds);
            // The post lets the hit rect be read after layout. Adding 14dp on every side turns a
            // 17dp icon into a 45dp by 45dp touch area (17 + 14 + 14).
            int clickTouchRange = DensityUtils.dp2px(viewById.getContext(), 14);
            bounds.top -= clickTouchRange;
            bounds.bottom += clickTouchRange;
            bounds.left -= clickTouchRange;
            bounds.right += clickTouchRange;

            TouchDelegate touchDelegate = new TouchDelegate(bounds, imageView);
            if (View.class.isInstance(imageView.getParent())) {
                ((View) imageView.getParent()).setTouchDelegate(touchDelegate);
            }
        });
        return imageView;
    }

    private void otherLogin(PassportLoginType loginType, PassportLoginType sourceType) {
        // Without privacy consent every target except MOBILE and EMAIL is blocked with a toast;
        // those two only switch screens, so they are allowed through.
        if (!getPresenter().isCheckPrivacy()
            && !(loginType.equals(PassportLoginType.MOBILE) || loginType.equals(PassportLoginType.EMAIL))) {
            Toast.makeText(requireContext(), RRUtils.stringTo(requireContext(), R.string.he_passport_privacy_error_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        onPassportDialogClickListener.onChangeLoginType(loginType, sourceType);
    }

    public void setLoginSource(PassportLoginType loginSource) {
        this.loginSource = loginSource;
    }

    private void adjustDialogHeight(){
        final NestedScrollView scrollView = (NestedScrollView) getViewById(R.id.he_passport_sv_login);
        // Posted so that the scroll view's first child has been measured; its height is what the
        // listener uses to size the dialog.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int height = scrollView.getChildAt(0).getHeight();
                onPassportDialogClickListener.changeDialogHeight(height);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further ticks from calling setCodeText after the views are gone, and
        // clearing the field avoids a second cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
