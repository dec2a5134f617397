/*
 * Keeps the system's edge swipe gestures off the left and right edges of the Unity player view, so
 * touches there reach the game. updateGestureExclusion(activity, view) caches the view and, after
 * its next layout, fills the shared exclusionRects with two full-height 50dp strips and applies
 * them. The no-argument overload reapplies that list to the cached view, and
 * removeGestureExclusion clears the view's exclusions. On API levels below 29 nothing is applied.
 */
package com.misarel.hei.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.misarel.hei.android.utils.HeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity播放工具类
 */
public class UnityPlayerUtils {

    /**
     * Shared by the layout callback and the no-argument reapply; removeGestureExclusion leaves it
     * intact, so a later no-argument update restores the same two strips.
     */
    private static final List<Rect> exclusionRects = new ArrayList<>();
    /**
     * Set before layout runs, so the other methods can act on it even while exclusionRects is
     * still empty.
     */
    private static View mUnityPlayer = null;

    // 将 dp 转换为 px
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, e.g. 50dp at density 1.75 is 87.5 and becomes 87px.
        return (int) (dp * density);
    }

    public static void updateGestureExclusion(final Activity activity, final View unityPlayer) {
        if(unityPlayer == null) {
            HeLog.e("UnityPlayer is null, UpdateGestureExclusion failed") ;
            return;
        }

        HeLog.d("UnityPlayer updateGestureExclusion") ;

        // 缓存UnityPlayer
        mUnityPlayer = unityPlayer;

        // 布局完成后再设置排除区域
        mUnityPlayer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        HeLog.d("UnityPlayer updateGestureExclusion onGlobalLayout") ;

                        // 移除监听器，避免多次调用
                        unityPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 确保 Android 版本支持 System Gesture Exclusion（API 29 及以上）
                        if (Build.VERSION.SDK_INT < 29) {
                            return;
                        }

                        // Clearing first keeps repeated calls from stacking extra rects.
                        exclusionRects.clear();

                        // 获取屏幕的宽度和高度
                        // Sizes come from the player view in its own coordinates, e.g. width 1080 at
                        // density 2.625 puts the right strip at 949 to 1080.
                        int screenHeight = unityPlayer.getHeight();
                        int screenWidth = unityPlayer.getWidth();

                        // 定义左侧排除区域（左侧50dp区域）
                        Rect leftExclusionRect = new Rect(0, 0, dpToPx(activity, 50), screenHeight);
                        exclusionRects.add(leftExclusionRect);

                        // 定义右侧排除区域（右侧50dp区域）
                        int rightExclusionStart = screenWidth - dpToPx(activity, 50);
                        Rect rightExclusionRect = new Rect(rightExclusionStart, 0, screenWidth, screenHeight);
                        // 添加右侧排除区域
                        exclusionRects.add(rightExclusionRect);

                        // 设置 UnityPlayer 的 systemGestureExclusionRects
                        setSystemGesture(unityPlayer);
                    }
                }
        );
    }

    private static void setSystemGesture(View playerView){
        if (Build.VERSION.SDK_INT >= 29) { // API 29+
            playerView.setSystemGestureExclusionRects(exclusionRects);
            HeLog.d("UnityPlayer setSystemGesture success") ;
        }
    }

    public static void updateGestureExclusion(){
        if(mUnityPlayer == null) {
            HeLog.e("UnityPlayer is null, UpdateGestureExclusion failed") ;
            return;
        }
        // Reapplies whatever exclusionRects holds; before the first layout callback that list is
        // empty, which leaves no edges excluded.
        setSystemGesture(mUnityPlayer);
    }

    public static void removeGestureExclusion() {
        if (mUnityPlayer == null) {
            HeLog.e("UnityPlayer is null, removeGestureExclusion failed");
            return;
        }

        if (Build.VERSION.SDK_INT >= 29) { // API 29+
            // 创建一个空的排除手势规则列表，表示不排除任何区域
            List<Rect> emptyRects = new ArrayList<>();
            // A fresh empty list is used instead of clearing exclusionRects, so the computed
            // strips stay available for reuse.
            mUnityPlayer.setSystemGestureExclusionRects(emptyRects);
            HeLog.d("UnityPlayer 手机解除禁用");
        }
    }

}
