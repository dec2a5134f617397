/*
 * A plain mutable holder for the text of the device-authorization dialog and whether it may be
 * dismissed. Each getter returns the last value set, and strings that are never set stay null.
 */
package com.misarel.hei.android.view.dialog;

/**
 * 设备授权弹窗的文字：标题、内容、确认和取消按钮；canCancel 为 false 时只有确认按钮
 */
public class AuthInfo {
    private String title;
    private String message;
    private String confirm;
    private String cancel;
    /**
     * False until setCanCancel is called.
     */
    private boolean canCancel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }
}
