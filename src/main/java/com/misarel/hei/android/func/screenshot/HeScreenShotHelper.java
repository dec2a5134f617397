/*
 * The registered ContentObserver is the whole monitoring state: startScreenShotMonitor creates and
 * registers it once, and stopScreenShotMonitor unregisters and clears it. On each change
 * handleChange queries the newest image row and filters it by age, keyword and the previously
 * reported path before handing it to the listener.
 */
package com.misarel.hei.android.func.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeLog;

import java.util.Locale;

/**
 * 截屏监听。While started, watches the media store for new images and reports those whose path or
 * name contains "screenshot" (and that were added in the last few seconds) to the listener.
 * Reading the media store needs the image read permission; without it nothing is reported.
 */
public class HeScreenShotHelper {

    private static final String TAG = "[HeScreenShotHelper] ";
    /** An image older than this when the change arrives is not a new screenshot. */
    private static final long MAX_AGE_SECONDS = 10;
    /**
     * Matched as substrings of the lower-cased path and name, so "Screenshot_1.png" matches
     * "screenshot", and the Chinese entries, which have no case, match as written.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};

    /**
     * Volatile together with the double check in getInstance so that only one instance is created
     * even when threads race on first use.
     */
    private static volatile HeScreenShotHelper instance;

    /** 是否开启截屏监听 */
    public boolean isEnableScreenshotMonitor = false;

    private OnScreenShotListener listener;
    private ContentObserver observer;
    /**
     * Not cleared by stop, so an image reported before a stop and start is not reported again.
     */
    private String lastPath;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private HeScreenShotHelper() {
    }

    public static HeScreenShotHelper getInstance() {
        if (instance == null) {
            synchronized (HeScreenShotHelper.class) {
                if (instance == null) {
                    instance = new HeScreenShotHelper();
                }
            }
        }
        return instance;
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startScreenShotMonitor(Activity activity) {
        // A second start while an observer is registered is ignored, so at most one observer is
        // registered at a time.
        if (observer != null) {
            return;
        }
        // Uses the application context's resolver, so the observer does not keep the activity
        // alive.
        final ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        // The main-looper Handler makes onChange, the query and the listener call all run on the
        // main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                handleChange(resolver);
            }
        };
        try {
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            HeLog.d(TAG + "start monitor");
        } catch (Exception e) {
            HeLog.e(TAG, "start monitor failed", e);
            // Cleared on failure so a later start can try to register again.
            observer = null;
        }
    }

    public void stopScreenShotMonitor(Activity activity) {
        if (observer == null) {
            return;
        }
        try {
            activity.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            HeLog.e(TAG, "stop monitor failed", e);
        }
        // Cleared even if unregistering threw, so the next start registers a fresh observer.
        observer = null;
        HeLog.d(TAG + "stop monitor");
    }

    private void handleChange(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.DATE_ADDED},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            // Sorting by DATE_ADDED descending puts the newest image in the first row, and only
            // that row is examined.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            String name = cursor.getString(1);
            long dateAdded = cursor.getLong(2);
            // DATE_ADDED is in seconds, so the clock is divided by 1000 before comparing: an image
            // added at second 1000 and seen at second 1011 is 11 seconds old, which is more than
            // 10, so it is skipped.
            if (System.currentTimeMillis() / 1000 - dateAdded > MAX_AGE_SECONDS) {
                return;
            }
            // Null parts become empty strings, and Locale.US keeps the lower-casing independent of
            // the device language; e.g. path "/DCIM/Screenshots/a.png" plus name "a.png" contains
            // "screenshot".
            String text = ((path == null ? "" : path) + "/" + (name == null ? "" : name)).toLowerCase(Locale.US);
            boolean isScreenShot = false;
            for (String keyword : KEYWORDS) {
                if (text.contains(keyword)) {
                    isScreenShot = true;
                    break;
                }
            }
            // Falls back to the display name when the path column is empty, so the listener gets a
            // path or, failing that, a bare name.
            String shot = TextUtils.isEmpty(path) ? name : path;
            // One screenshot fires several changes.
            if (!isScreenShot || TextUtils.equals(shot, lastPath)) {
                return;
            }
            lastPath = shot;
            HeLog.d(TAG + "screenshot: " + shot);
            if (listener != null) {
                listener.onShot(shot);
            }
        } catch (Exception e) {
            // Any failure while querying, such as a SecurityException when the image read
            // permission is missing, is only logged, and nothing is reported.
            HeLog.e(TAG, "read screenshot failed", e);
        } finally {
            // Runs on every exit, including the early returns, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
