/*
 * Hosts the passport login and bind dialog, which shows mobile, email and email-code screens
 * inside one container and moves between them as the user acts. The static show methods put the
 * channel, analytics category, source and privacy flag into the arguments; onViewCreated reads
 * them, builds the three child fragments with one shared click listener and opens the first
 * screen. Child screens call back through that listener to switch channel, go back, resize or
 * close the dialog, while the presenter calls the view methods at the end of the class to push
 * data into whichever child is attached. Each channel switch closes the current analytics login
 * steps and opens new ones, and the isBack flag links handleBackPress to the back-stack listener
 * registered in onCreate.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.edit.DensityUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

public class HePassportDialogFragment extends DialogFragment implements PassportContract.IHePassportDialogView {
    public static final String TAG = "[HePassportDialogFragment] ";
    /**
     * 参数 - 登录方式（mobile 为手机登录方式，email 为邮箱登录方式）
     */
    public static final String ARGUMENT_LOGIN_TYPE = "loginType";
    public static final String ARGUMENT_DC_LOGIN_CATEGORY = "dcLoginCategory";

    public static final String ARGUMENT_LOGIN_SOURCE = "loginSource";
    public static final String ARGUMENT_PRIVACY_CHECKED = "privacyChecked";
    /**
     * Stays empty unless the arguments carry a login source; it is read only in onViewCreated.
     */
    private String loginSource = "";

    /**
     * The three children are created in onViewCreated and are kept for the dialog's life, so
     * switching back to a channel reuses the same instance.
     */
    private HePassportMobileFragment mobileFragment;
    private HePassportEmailFragment emailFragment;
    private HePassportEmailCodeFragment emailCodeFragment;
    protected PassportContract.HePassportPresenter presenter;

    /**
     * Both bind shortcuts open the dialog in the BIND category with no source and the privacy box
     * unchecked.
     */
    public static void showBindMobileDialog(final AppCompatActivity context) {
        HePassportDialogFragment.showPassportLoginDialog(context, HeLoginChannel.mobile.name(), HeSDKAnalyticHelper.DcLoginCategory.BIND, "", false);
    }

    public static void showBindEmailLoginDialog(final AppCompatActivity context) {
        HePassportDialogFragment.showPassportLoginDialog(context, HeLoginChannel.email.name(), HeSDKAnalyticHelper.DcLoginCategory.BIND, "", false);
    }

    public static void showPassportLoginDialog(final AppCompatActivity context, String loginType, HeSDKAnalyticHelper.DcLoginCategory loginCategory, String loginSource, boolean agreeChecked) {
        HePassportDialogFragment dialogFragment = new HePassportDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_LOGIN_TYPE, loginType);
        arguments.putString(ARGUMENT_DC_LOGIN_CATEGORY, loginCategory.getCategory());
        // An empty or null source is left out of the bundle, so onViewCreated falls back to an
        // empty string.
        if (!TextUtils.isEmpty(loginSource)) {
            arguments.putString(ARGUMENT_LOGIN_SOURCE, loginSource);
        }
        arguments.putBoolean(ARGUMENT_PRIVACY_CHECKED, agreeChecked);
        dialogFragment.setArguments(arguments);
        dialogFragment.show(context.getSupportFragmentManager(), "HePassportDialogFragmentPassport");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(RRUtils.layout(requireActivity(), R.layout.dialog_fragment_login), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, RRUtils.style(requireActivity(), R.style.HeActivityDialog));
        presenter = new HePassportPresenter(this);
        // This listener runs on every back-stack change, pushes included, so it returns at once
        // unless handleBackPress set isBack just before popping.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (!isBack) {
                    return;
                }
                String channelName = "";
                // After the pop, the channel is taken from the fragment the manager finds in the
                // container; the email-code screen and an empty container give no channel, and
                // nothing is recorded for them.
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof HePassportEmailFragment) {
                    channelName = HeLoginChannel.email.name();
                } else if (currentFragment instanceof HePassportMobileFragment) {
                    channelName = HeLoginChannel.mobile.name();
                }
                HeLog.d(TAG + "onBackStackChanged , " + isBack + ", " + channelName);
                if (!TextUtils.isEmpty(channelName)) {
                    if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                        HeSDKBuilder.getInstance().setBindChannelName(channelName);
                    } else {
                        // login 成功.
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "success", "onekey click " + channelName);
                        presenter.dcLogin(DcStep.LOGIN.getAfter(), "success", "onekey click " + channelName);
                        HeSDKUserInfoManager.getInstance().setPassportChannel(channelName);
                        // 重新开启.
                        presenter.dcLogin(DcStep.LOGIN.getBefore());
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
                    }
                }
                // Cleared here so the next push of a new screen is not mistaken for a back
                // navigation.
                isBack = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 设置弹窗宽高
            int width;
            int height;
            // 横屏,使用屏幕高度
            if ("landscape".equals(HeSDKBuilder.getInstance().getOrientation())) {
                width = DensityUtils.getScreenHeight(requireContext());
            } else {
                // In portrait the dialog leaves 40dp of screen width free; on a 1080px wide screen
                // at density 3 that is 1080 - 120 = 960px.
                width = DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(), 40);
            }
            // The starting height is 290dp when binding and 315dp otherwise, which is 870px or
            // 945px at density 3; children can change it later through changeDialogHeight.
            int defaultPassportHeight = DensityUtils.dp2px(requireContext(), presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? 290 : 315);
            height = defaultPassportHeight;

            getDialog().getWindow().setLayout(width, height);

            // 阻止事件透传.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // 手机返回
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            });
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Mobile is the default channel and LOGIN the default category when the dialog has no
        // arguments or lacks those keys.
        String loginType = HeLoginChannel.mobile.name();
        // Holds only what the first child screen needs: the privacy flag and, when a source was
        // given, a sub-channel name.
        Bundle arguments = new Bundle();
        if (getArguments() != null) {
            loginType = getArguments().getString(ARGUMENT_LOGIN_TYPE, loginType);
            String loginCategory = getArguments().getString(ARGUMENT_DC_LOGIN_CATEGORY, HeSDKAnalyticHelper.DcLoginCategory.LOGIN.getCategory());
            presenter.setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory.get(loginCategory));
            loginSource = getArguments().getString(ARGUMENT_LOGIN_SOURCE, "");

            PassportLoginType.getLoginType(loginType);
            if (!TextUtils.isEmpty(loginSource)) {
                arguments.putString(ARGUMENT_LOGIN_SOURCE, HeLoginSubChannel.ShanYan.getLowerName());
            }
            arguments.putBoolean(ARGUMENT_PRIVACY_CHECKED, getArguments().getBoolean(ARGUMENT_PRIVACY_CHECKED, false));
        }

        // fragment
        mobileFragment = new HePassportMobileFragment(getOnPassportDialogClickListener());
        emailFragment = new HePassportEmailFragment(getOnPassportDialogClickListener());
        emailCodeFragment = new HePassportEmailCodeFragment(getOnPassportDialogClickListener());

        // show fragment
        switch (HeLoginChannel.fromName(loginType)) {
            case email:
                emailFragment.setArguments(arguments);
                firstOpenFragment(emailFragment);
                break;
            case mobile:
            default:
                mobileFragment.setArguments(arguments);
                firstOpenFragment(mobileFragment);
                break;
        }

    }

    /**
     * Opens the login and channel analytics steps before the first screen is shown, matching what
     * changeToPassportLoginType does on each later switch.
     */
    private void firstOpenFragment(Fragment fragment) {
        presenter.dcLogin(DcStep.LOGIN.getBefore());
        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
        // Only an empty container gets a screen, so when the child manager restores a fragment
        // after recreation it is kept and the new instance is not attached; this first screen is
        // not on the back stack, so Back at this point pops nothing.
        if (getChildFragmentManager().findFragmentById(RRUtils.id(requireContext(), R.id.login_container)) == null) {
            getChildFragmentManager().beginTransaction().replace(RRUtils.id(requireContext(), R.id.login_container), fragment).commitAllowingStateLoss();
        }
    }

    private void changeToPassportLoginType(PassportLoginType type, BasePassportFragment fragment) {
        try {
            presenter.dcLogin(DcStep.LOGIN.getBefore());
            presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // A screen added earlier is only shown again, so what was typed into it is kept; a new
            // one is added with its class name as tag.
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(RRUtils.id(requireContext(), R.id.login_container), fragment, fragment.getClass().getSimpleName());
            }

            // Every other child, the email-code screen included, is hidden in the same transaction
            // so only the target stays visible.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment1 : fragments) {
                if (fragment1 == null) {
                    continue;
                }
                if (fragment1 != fragment) {
                    transaction.hide(fragment1);
                }
            }
            // Going on the back stack lets handleBackPress undo the switch, which restores the
            // previous screen's visibility.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeToEmailCode(String emailAccount, String pwd, int codeLength, int coolDownSeconds) {
        Bundle bundle = new Bundle();
        bundle.putString("emailAccount", emailAccount);
        bundle.putString("pwd", pwd);
        bundle.putInt("codeLength", codeLength);
        bundle.putInt("coolDownSeconds", coolDownSeconds);
        // An already added code screen is given the new values through setCustomArguments rather
        // than by replacing its arguments bundle.
        if (emailCodeFragment.isAdded()) {
            emailCodeFragment.setCustomArguments(bundle);
        } else {
            emailCodeFragment.setArguments(bundle);
        }
        // Replace swaps out the visible screen, and the back-stack entry lets Back return to the
        // email screen.
        getChildFragmentManager().beginTransaction().replace(RRUtils.id(requireContext(), R.id.login_container), emailCodeFragment).addToBackStack(null).commitAllowingStateLoss();

    }

    private OnPassportDialogClickListener getOnPassportDialogClickListener() {
        return new OnPassportDialogClickListener() {
            @Override
            public void changeDialogHeight(int height) {
                if (getDialog() != null && getDialog().getWindow() != null) {
                    // Requested heights are capped at 90% of the screen height; on a 2000px
                    // screen, a request of 2100 becomes min(2100, 1800) = 1800px.
                    int maxHeight = (int) (DensityUtils.getScreenHeight(requireContext()) * 0.9);
                    int dialogHeight = Math.min(height, maxHeight);
                    int width;
                    if (requireContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        width = DensityUtils.getScreenHeight(requireContext());
                    } else {
                        width = DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(), 40);
                    }
                    HeLog.d(TAG + "changeDialogHeight , " + height + ", " + dialogHeight + ", " + width);
                    getDialog().getWindow().setLayout(width, dialogHeight);
                }
            }

            @Override
            public void onChangeLoginType(PassportLoginType targetType, PassportLoginType sourceType) {
                // dc
                if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                    HeSDKBuilder.getInstance().setBindChannelName(targetType.getChannelName());
                } else {
                    presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "success", "onekey click " + targetType.getChannelName());
                    presenter.dcLogin(DcStep.LOGIN.getAfter(), "success", "onekey click " + targetType.getChannelName());
                    HeSDKUserInfoManager.getInstance().setPassportChannel(targetType.getChannelName());
                }

                switch (targetType) {
                    case EMAIL:
                        // The source type is passed along, though changeToPassportLoginType picks
                        // the screen only from the fragment argument.
                        changeToPassportLoginType(sourceType, emailFragment);
                        break;
                    case MOBILE:
                        changeToPassportLoginType(sourceType, mobileFragment);
                        break;
                    case SHAN_YAN:
                        // One-key login runs outside this dialog, so a temporary user is set up
                        // under the OneKey sub-channel before handing over, and the dialog then
                        // closes.
                        HeSDKUserInfoManager.getInstance().initTempUser(HeLoginSubChannel.OneKey.getLowerName());
                        // 一键登录, 交给 HeSDKAccountHelper 处理.
                        HeSDKAccountHelper.getInstance().loginByMobile(requireActivity(), presenter.getDcLoginCategory());
                        dismiss();
                        break;
                    default:
                        // Any other target type goes to the account helper's generic login, and this
                        // dialog closes.
                        HeSDKAccountHelper.getInstance().login(requireActivity(), presenter.getDcLoginCategory());
                        closeDialog();
                        break;
                }
            }

            @Override
            public void onBackClick(PassportLoginType loginType) {
                HePassportDialogFragment.this.handleBackPress(loginType);
            }

            @Override
            public void onCloseClick() {
                dismiss();
            }
        };
    }

    private boolean isBack = false;

    /**
     * Returns true only when a screen was popped; with an empty back stack nothing changes and
     * isBack stays false.
     */
    private boolean handleBackPress(PassportLoginType type) {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Set before popping so the back-stack listener knows this change came from a back
            // navigation.
            isBack = true;
            fm.popBackStack();
            return true;
        }
        return false;
    }

    private Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.login_container);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before the view goes away, while requireContext still works
        // for any call it makes.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public Context getViewContext() {
        return requireContext();
    }

    @Override
    public void toast(String str) {
        Toast.makeText(requireContext(), str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        UIUtils.showLoadingDialog(requireActivity());
    }

    @Override
    public void hideLoading() {
        UIUtils.hideLoadingDialog(requireActivity());
    }

    @Override
    public void goEmailCode(String emailAccount, String pwd, int codeLength, int coolDownSeconds) {
        changeToEmailCode(emailAccount, pwd, codeLength, coolDownSeconds);
    }

    @Override
    public void startMobileCountDown(int codeLength, int coolDownSeconds) {
        // Countdown and country-list results are dropped when the mobile screen is not attached.
        if (mobileFragment.isAdded()) {
            mobileFragment.startCountDown(codeLength, coolDownSeconds);
        }
    }

    @Override
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void renderCountryList(List<HeCountryInfo> list, int position) {
        if (mobileFragment.isAdded()) {
            mobileFragment.renderCountryList(list, position);
        }
    }

    @Override
    public void renderOtherLogins(PassportLoginType loginType, List<PassportLoginType> list) {
        // Other login options are delivered only to the screen whose channel matches the request
        // and only if it is attached.
        if (mobileFragment.isAdded() && loginType == PassportLoginType.MOBILE) {
            mobileFragment.renderOtherLogins(list);
        }
        if (emailFragment.isAdded() && loginType == PassportLoginType.EMAIL) {
            emailFragment.renderOtherLogins(list);
        }
    }
}
