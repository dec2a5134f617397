/*
 * Adjusts the activity's content view height to the visible window area and shows or hides a
 * caller-supplied tab bar as that area changes. The constructor reads the status and navigation
 * bar heights once, then registers a global-layout listener on the first child of the content
 * frame. On each layout pass the listener measures the visible frame, subtracts the status bar
 * height and compares the result with the previous pass. When the value changes, it picks the tab
 * bar's visibility from the size of the change and sets the child's layout height. assistActivity
 * must be called after the content view is set, so the content frame already has a child.
 */
package com.misarel.webview.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Resizes the content view to the visible display frame and toggles the tab bar accordingly.
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private static final String TAG = "ContentValues";

    private static final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height";
    private static final String NAV_BAR_WIDTH_RES_NAME = "navigation_bar_width";
    private static final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";

    /**
     * First child of android.R.id.content and its layout params; setHeight changes these params in
     * place.
     */
    private View mContentView;
    private FrameLayout.LayoutParams mFrameLayoutParams;
    private int barStatusHeight = 0;
    /**
     * Stays 0 when hasNavBar finds no gap between the real and usable display size.
     */
    private int navBarHeight = 0;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int lastUsableHeight = 0;
    private int heightDecor = 0;
    /**
     * On the first layout pass only, the visible-frame height is replaced by the content frame's
     * height.
     */
    private boolean first = true;

    /**
     * When is_show is false, every change in usable height hides mab and none shows it.
     */
    public static void assistActivity(Activity activity, final RelativeLayout mab, final boolean is_show) {
        new AndroidBug5497Workaround(activity, mab, is_show);
    }

    private AndroidBug5497Workaround(final Activity activity, final RelativeLayout mab, final boolean is_show) {
        barStatusHeight = getStatusBarHeight(activity);
        navBarHeight = getNavigationBarHeight(activity);
        // The cast and getChildAt(0) assume the content frame is a FrameLayout that already holds
        // a child.
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mContentView = content.getChildAt(0);
        mFrameLayoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightRoot = content.getRootView().getHeight();
                int usableHeight = computeUsableHeight();
                heightDecor = content.getHeight();
                if (first) {
                    // The first pass uses the content frame height, so the baseline is the full
                    // content area rather than the visible frame.
                    usableHeight = heightDecor;
                    Log.e(TAG, "huawei first height: " + heightDecor);
                    first = false;
                }
                Log.e(TAG, "usableHeight: " + usableHeight + "heightDecor" + heightDecor + "heightRoot" + heightRoot);
                // Example: visible frame 1920 with a 72 px status bar gives 1848, which is
                // comparable to the content area below the status bar.
                usableHeight = usableHeight - barStatusHeight;
                if (usableHeight != lastUsableHeight) {
                    Log.e(TAG, "usableHeight: " + usableHeight + "lastUsableHeight" + lastUsableHeight + "navBarHeight" + navBarHeight + "is_show" + is_show + "barStatusHeight" + barStatusHeight);
                    if (usableHeight > lastUsableHeight) {
                        // A growth of at least half counts as a large expansion: 800 to 1200 gives
                        // 1.5. The zero checks avoid dividing by a zero baseline.
                        boolean huaweiShow = usableHeight != 0 && lastUsableHeight != 0 && (float) usableHeight / (float) lastUsableHeight >= 1.5;
                        Log.e(TAG, "usableHeight: " + usableHeight + "lastUsableHeight" + lastUsableHeight + "huawei show:" + huaweiShow);
                        // Shows the tab bar only when is_show is set and one rule matches: usable
                        // height equals the content frame, growth is exactly the navigation bar,
                        // or the frame minus the status bar equals usable height. The ratio rule
                        // also qualifies.
                        if (is_show && (heightDecor - usableHeight == 0 || usableHeight - navBarHeight == lastUsableHeight || heightDecor - barStatusHeight == usableHeight || huaweiShow)) {
                            Log.e(TAG, "tabBar：展示出来了，原因：动态变化 usableHeight>lastUsableHeight");
                            mab.setVisibility(View.VISIBLE);
                        } else {
                            Log.e(TAG, "tabBar：隐藏了，原因：动态变化 usableHeight>lastUsableHeight");
                            mab.setVisibility(View.GONE);
                        }
                    } else if (lastUsableHeight - usableHeight == navBarHeight || lastUsableHeight - usableHeight == barStatusHeight) {
                        // Shrunk by exactly a system bar: leave the tab bar as it is.
                    } else {
                        // Any shrink other than exactly a navigation or status bar height, such as
                        // a keyboard opening, hides the tab bar.
                        Log.e(TAG, "tabBar：隐藏了，原因：动态变化 lastUsableHeight-usableHeight!=barStatusHeight");
                        mab.setVisibility(View.GONE);
                    }
                    // Stored before resizing, so the next pass compares against this value.
                    lastUsableHeight = usableHeight;
                    int heightDifference = heightDecor - usableHeight;
                    // In multi-window mode any positive gap shrinks the content to exactly
                    // usableHeight, since heightDecor minus the gap equals it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                        if (heightDifference > 0) {
                            setHeight(heightDecor - heightDifference);
                        } else {
                            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    } else {
                        // Otherwise only a gap over a quarter of the frame counts as an overlay.
                        // With a 1800 px frame, 600 exceeds 450 and shrinks; 100 restores
                        // MATCH_PARENT.
                        if (heightDifference > (heightDecor / 4)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                // Adds the status bar back. Usable 1200 with a 72 px status bar
                                // gives 1272, the raw visible frame height.
                                setHeight(heightDecor - heightDifference + barStatusHeight);
                            } else {
                                setHeight(heightDecor - heightDifference);
                            }

                        } else {
                            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }
                }
            }
        });
    }

    /**
     * Skipping an unchanged height avoids a requestLayout that would start another layout pass
     * with nothing to change.
     */
    private void setHeight(int height) {
        if (mFrameLayoutParams.height != height) {
            mFrameLayoutParams.height = height;
            mContentView.requestLayout();
        }
    }

    private static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        // Detect if have navigation bar.
        boolean hasNavBar = hasNavBar(activity);
        if (hasNavBar) {
            navigationBarHeight = getBarHeight(activity, NAV_BAR_HEIGHT_RES_NAME);
        }
        return navigationBarHeight;
    }

    /**
     * Any shortfall of the usable display against the real display, in width or height, counts as
     * a navigation bar. Below KitKat the real metrics stay at 0, so the result is false.
     */
    private static boolean hasNavBar(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultDisplay.getRealMetrics(outMetrics);
        }
        int realHeight = outMetrics.heightPixels;
        int realWidth = outMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * The visible display frame leaves out areas covered by system bars and the soft keyboard.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private static int getStatusBarHeight(Activity context) {
        return getBarHeight(context, STATUS_BAR_HEIGHT_RES_NAME);
    }

    /**
     * Looks up a system dimension by name in the android package and returns it in pixels.
     */
    private static int getBarHeight(Activity context, String barName) {
        int barHeight = 0;

        int statusBarHeightId = context.getResources().getIdentifier(
                barName, "dimen", "android");
        barHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);

        return barHeight;
    }

}
