/*
 * Holds the parameters of one share request in mutable fields, written through setters, read back
 * through getters, and rendered as one line by toString. String fields start as empty strings, so
 * a field that is never set reads as an empty string rather than null.
 */
package com.misarel.hei.adapter.entity;

import com.misarel.hei.adapter.constants.ShareType;

public class ShareInfo {
    private String imgPath = ""; // 截图文件地址
    private String shareTitle = ""; // 游戏标题
    private String shareText = ""; // 分享配文
    private String targetUrl = ""; // 目标地址URL
    private String partyIds = ""; // 话题分享的id，字符串
    private String labelIds = ""; // 标签分享的id，字符串
    private String videoPaths = ""; // 视频分享的路径
    private String imageVideoPaths = ""; // 图片视频分享的路径
    /**
     * Has no default, so getShareType returns null until setShareType is called.
     */
    private ShareType shareType;  // 分享的类型

    public String getImgPath() {
        return imgPath;
    }

    /**
     * Like every setter here, this stores the argument as given with no null or empty check, so
     * passing null replaces the empty-string default and the matching getter then returns null.
     */
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getPartyIds() {
        return partyIds;
    }

    public void setPartyIds(String partyIds) {
        this.partyIds = partyIds;
    }

    public String getLabelIds() {
        return labelIds;
    }

    public void setLabelIds(String labelIds) {
        this.labelIds = labelIds;
    }

    public String getVideoPaths() {return videoPaths;}

    public void setVideoPaths(String videoPaths) {this.videoPaths = videoPaths;}

    public String getImageVideoPaths() { return imageVideoPaths;}

    public void setImageVideoPaths(String imageVideoPaths) { this.imageVideoPaths = imageVideoPaths;}

    @Override
    public String toString() {
        // The first four strings are wrapped in single quotes; shareType and the id and path
        // fields are appended without quotes, and any null field prints as null.
        return "ShareInfo{" +
                "imgPath='" + imgPath + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareText='" + shareText + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", shareType=" + shareType +
                ", partyIds=" + partyIds +
                ", labelIds=" + labelIds +
                ", videoPaths=" + videoPaths +
                ", imageVideoPaths=" + imageVideoPaths +
                '}';
    }
}
