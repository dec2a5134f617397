package com.misarel.webview.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class Uiutil {

    /**
     * From API 29 the display reports its cutout before any view is attached. On API 28 the
     * cutout comes from the decor view's insets, which exist only once the window is attached.
     * Older versions have no cutout API and report false.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * Status bar height in px; 0 when the platform has no such dimension.
     */
    public static int getBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
