/*
 * Builds and fires one ACTION_SEND intent from values gathered by the nested Builder. The Builder
 * only stores what it is given, build copies those fields into an immutable ShareBuilder, and
 * shareBySystem turns them into an intent started from the given activity. A non-empty title is
 * sent as the subject, and it is also the chooser heading when no target component is set.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One system share (ACTION_SEND): text, or a file uri read through the share FileProvider. With a
 * target component it goes straight to that activity; otherwise a chooser titled with the title
 * opens.
 */
public class ShareBuilder {

    private final Activity activity;
    private final String contentType;
    private final String textContent;
    private final String title;
    private final String componentPackageName;
    private final String componentClassName;
    private final Uri shareFileUri;

    private ShareBuilder(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.textContent = builder.textContent;
        this.title = builder.title;
        this.componentPackageName = builder.componentPackageName;
        this.componentClassName = builder.componentClassName;
        this.shareFileUri = builder.shareFileUri;
    }

    /**
     * Throws ActivityNotFoundException when no activity takes the intent.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        // A file uri takes priority over text: when both are set, the text is not sent.
        if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // Lets the receiving app read the content uri without holding its own permission on
            // the provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        // Both names are required; with only one of them set, the chooser is shown instead.
        if (!TextUtils.isEmpty(componentPackageName) && !TextUtils.isEmpty(componentClassName)) {
            intent.setComponent(new ComponentName(componentPackageName, componentClassName));
            activity.startActivity(intent);
        } else {
            // Wrapping the intent in a chooser makes the system ask every time, even when the user
            // has set a default app for this type.
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String textContent;
        private String title;
        private String componentPackageName;
        private String componentClassName;
        private Uri shareFileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareToComponent(String packageName, String className) {
            this.componentPackageName = packageName;
            this.componentClassName = className;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        /**
         * Nothing is validated here; the values are used exactly as given when shareBySystem runs.
         */
        public ShareBuilder build() {
            return new ShareBuilder(this);
        }
    }
}
