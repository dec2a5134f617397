package com.misarel.hei.adapter.entity;

/**
 * 防沉迷限制信息：弹窗类型(1 确认, 2 登出/退出, 3 网页弹窗)、弹窗内容和剩余游戏时长、可充值金额等。
 */
public class AntiAddictInfo {
    private int type;
    private int status;
    private boolean canClose;
    private String url;
    private String title;
    private String message;
    private String remainGameTime;
    private String remainPaymentAmount;
    private String gameTimeRestoreTime;
    private String extendInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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

    public String getRemainGameTime() {
        return remainGameTime;
    }

    public void setRemainGameTime(String remainGameTime) {
        this.remainGameTime = remainGameTime;
    }

    public String getRemainPaymentAmount() {
        return remainPaymentAmount;
    }

    public void setRemainPaymentAmount(String remainPaymentAmount) {
        this.remainPaymentAmount = remainPaymentAmount;
    }

    public String getGameTimeRestoreTime() {
        return gameTimeRestoreTime;
    }

    public void setGameTimeRestoreTime(String gameTimeRestoreTime) {
        this.gameTimeRestoreTime = gameTimeRestoreTime;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    @Override
    public String toString() {
        return "AntiAddictInfo{type=" + type + ", status=" + status + ", canClose=" + canClose
                + ", url=" + url
                + ", title=" + title
                + ", message=" + message
                + ", remainGameTime=" + remainGameTime
                + ", remainPaymentAmount=" + remainPaymentAmount
                + ", gameTimeRestoreTime=" + gameTimeRestoreTime
                + ", extendInfo=" + extendInfo
                + "}";
    }
}
