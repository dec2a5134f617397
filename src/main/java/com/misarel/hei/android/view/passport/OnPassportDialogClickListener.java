/*
 * Callbacks the passport screens use to ask their host to switch login type, go back, close the
 * dialog or change its height.
 */
package com.misarel.hei.android.view.passport;

public interface OnPassportDialogClickListener {
    /**
     * 切换登录方式
     */
    void onChangeLoginType(PassportLoginType target, PassportLoginType source);

    /**
     * 返回
     */
    void onBackClick(PassportLoginType loginType);

    /**
     * 关闭弹窗
     */
    void onCloseClick();

    void changeDialogHeight(int codeHeight);
}
