/*
 * Stand-in for com.facebook.share.model.ShareContent (Facebook SDK; the Facebook service is not reached here).
 * Base of the contents a ShareDialog shows.
 */
package com.facebook.share.model;

public abstract class ShareContent {
    private final ShareHashtag shareHashtag;

    ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
