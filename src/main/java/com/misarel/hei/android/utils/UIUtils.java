/*
 * Shows and hides one shared, near-undimmed, transparent loading dialog and builds preset view
 * animations from int codes. The public show overloads post their work to the Activity's UI
 * thread, and the three-argument overload builds the dialog, so callers share the static
 * sLoadingWindow. createAnimation maps each ANIM_ constant to a configured Animation instance.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class UIUtils {

    public static final int ANIM_SPIN = 0;
    public static final int ANIM_FADEIN = 1;
    public static final int ANIM_FADEOUT = 2;
    public static final int ANIM_SLIDE_FROM_BOTTOM = 3;
    public static final int ANIM_SLIDE_TO_TOP = 4;
    public static final int ANIM_SLIDE_FROM_LEFT = 5;
    public static final int ANIM_ZOOM_IN = 6;
    public static final int ANIM_ZOOM_OUT = 7;

    private static final String LAYOUT_LOADING = "misarel_view_loading";

    private static final String TAG = "UIUtils";

    /**
     * The single loading dialog; each show replaces it and each successful hide sets it back to
     * null.
     */
    static Dialog sLoadingWindow = null;

    /**
     * Posts to the UI thread, so any thread may call it; the dialog is not cancelable and has no
     * cancel listener.
     */
    public static final void showLoadingDialog(final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(context, null);
            }
        });
    }

    public static final void showLoadingDialog(final Activity context, final DialogInterface.OnCancelListener cancelListener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(context, cancelListener, false);
            }
        });
    }

    public static final void showLoadingDialog(final Activity context, final boolean cancelable) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(context, null, cancelable);
            }
        });
    }

    /**
     * Runs its steps directly, so a caller off the UI thread should use the overloads above, which
     * post here through runOnUiThread.
     */
    public static final void showLoadingDialog(final Activity context, final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        // activity is finishing
        if (context.isFinishing()) {
            return;
        }
        // a loading dialog is already showing
        if (sLoadingWindow != null && sLoadingWindow.isShowing()) {
            return;
        }

        LayoutInflater loadingTemplate = LayoutInflater.from(context);
        View view = loadingTemplate.inflate(RR.layout(context, LAYOUT_LOADING), null);

        sLoadingWindow = new Dialog(context);
        sLoadingWindow.setCancelable(cancelable);
        if (null != cancelListener) {
            sLoadingWindow.setOnCancelListener(cancelListener);
        }

        Window window = sLoadingWindow.getWindow();
        // requestFeature has to come before setContentView below, which is why the title is
        // removed first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lay = window.getAttributes();
        // A near-zero dim amount leaves the screen behind the dialog barely darkened.
        lay.dimAmount = 0.0001f;
        window.setAttributes(lay);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sLoadingWindow.setContentView(view);
        sLoadingWindow.show();
    }

    /**
     * Dismisses on the calling thread without posting, and the null reset lets the next show build
     * a fresh dialog.
     */
    public static final void hideLoadingDialog() {
        try {
            if (null != sLoadingWindow && sLoadingWindow.isShowing()) {
                sLoadingWindow.dismiss();
                sLoadingWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the activity is null or finishing, the dialog is neither dismissed nor cleared, so
     * sLoadingWindow stays set.
     */
    public static final void hideLoadingDialog(final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != context && !context.isFinishing()) {
                        if (null != sLoadingWindow && sLoadingWindow.isShowing()) {
                            sLoadingWindow.dismiss();
                            sLoadingWindow = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unknown codes hit the default branch and return null, so callers must check the result.
     */
    public static final Animation createAnimation(int anim) {

        Animation animation = null;
        switch (anim) {
            case ANIM_FADEIN:
                animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(1200);
                break;
            case ANIM_SPIN:
                // 3600 degrees over 20000 ms is ten turns, one every 2 s, around the view's
                // centre; a repeat count of -1 repeats it indefinitely.
                RotateAnimation tmp =
                        new RotateAnimation(0.0f, 3600.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                tmp.setInterpolator(new LinearInterpolator());
                tmp.setRepeatCount(-1);
                tmp.setDuration(20000);
                animation = tmp;
                break;
            case ANIM_FADEOUT:
                animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(1200);
                break;
            case ANIM_SLIDE_FROM_BOTTOM:
                // Passing true makes the children share the set's linear interpolator.
                AnimationSet set = new AnimationSet(true);
                set.setInterpolator(new LinearInterpolator());
                // Starts one full view height below its place (1.0 of its own height) and ends in
                // place over 500 ms.
                TranslateAnimation move = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                move.setDuration(300);
                move.setDuration(500);
                set.addAnimation(move);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(350);
                // The fade-in starts at 350 ms and ends at 700 ms, after the 500 ms slide has
                // finished.
                alpha.setStartOffset(350);
                set.addAnimation(alpha);
                animation = set;
                break;
            case ANIM_SLIDE_TO_TOP:
                // Moves the view up by one full view height, from its place to -1.0 of its own
                // height.
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                animation.setDuration(300);
                // This later call wins, so the slide lasts 500 ms.
                animation.setDuration(500);
                break;
            case ANIM_SLIDE_FROM_LEFT:
                // Starts 70% of the view's own width to the left and slides to its place.
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.7f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(150);
                // This later call wins, so the slide lasts 500 ms.
                animation.setDuration(500);
                break;
            case ANIM_ZOOM_IN:
                // Pivot values of 0.0 relative to the parent resolve to 0 px, so the view grows
                // from its own top-left corner.
                animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(300);
                break;
            case ANIM_ZOOM_OUT:
                // Shrinks toward the view's top-left corner, the reverse of ANIM_ZOOM_IN.
                animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(300);
                break;
            default:
                break;
        }

        return animation;
    }

}
