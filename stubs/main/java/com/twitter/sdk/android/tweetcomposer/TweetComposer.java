/*
 * Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer (Twitter Kit, not served here; the Twitter service is not reached).
 * createIntent gives the Twitter app's share intent when the app is installed, else the web intent, as the real one does.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (imageUri != null) {
                intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, imageUri);
            }
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                    return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text == null ? "" : text)));
        }
    }
}
