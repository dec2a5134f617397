/*
 * Builds the alert's views in code instead of inflating a layout. builder creates the card, the
 * text views, the divider lines and the Dialog, so it must run before setCancelable, the content
 * setters and show, which all use those fields. The set* methods record which parts to show in
 * four flags and fill in text or listeners. show turns the flags into visibility just before
 * displaying, and because the flags start false, a dialog with no set* calls shows an empty card.
 */
package com.misarel.hei.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misarel.hei.android.view.edit.DensityUtils;
import com.misarel.hei.core.R;

/**
 * Alert card with a title, an HTML message and up to two buttons side by side. Call builder()
 * first; setGone hides every part, and each set* call shows its part again. A button click runs
 * its listener and then dismisses the dialog.
 */
public class HeAlertDialog {

    private final Activity activity;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;
    private View lineButtons;
    private View lineTop;
    /**
     * The four flags are read only by show; until then they change no view.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public HeAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public HeAlertDialog builder() {
        // 16dp in pixels; the message view uses half of it above the text.
        int padding = DensityUtils.dp2px(activity, 16);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setMinimumWidth(DensityUtils.dp2px(activity, 280));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtils.dp2px(activity, 10));
        card.setBackground(bg);

        txtTitle = newText(17, Color.BLACK);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setPadding(padding, padding, padding, 0);
        card.addView(txtTitle);

        txtMsg = newText(14, Color.DKGRAY);
        txtMsg.setPadding(padding, padding / 2, padding, padding);
        // Makes links in the HTML message respond to taps; without it they render but do nothing.
        txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
        card.addView(txtMsg);

        lineTop = newLine();
        // A height of 1 is a raw pixel, not dp, so the divider stays one pixel thick on every
        // density.
        card.addView(lineTop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = DensityUtils.dp2px(activity, 44);
        btnNeg = newText(16, Color.parseColor("#616161"));
        // Both buttons get width 0 and weight 1, so they split the row equally; when one is gone,
        // the other takes the whole row.
        buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        lineButtons = newLine();
        buttons.addView(lineButtons, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        btnPos = newText(16, Color.parseColor("#0D47A1"));
        buttons.addView(btnPos, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        card.addView(buttons);

        // Calling builder again creates new views and a new Dialog, dropping earlier text,
        // listeners and the cancelable setting.
        dialog = new Dialog(activity, R.style.HeDialog);
        dialog.setContentView(card);
        return this;
    }

    private TextView newText(int sp, int color) {
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        return textView;
    }

    private View newLine() {
        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        return line;
    }

    public HeAlertDialog setCancelable(boolean cancel) {
        // builder must have run first, since dialog is null until then.
        dialog.setCancelable(cancel);
        return this;
    }

    public HeAlertDialog setGone() {
        showTitle = false;
        showMsg = false;
        showPosBtn = false;
        showNegBtn = false;
        return this;
    }

    public HeAlertDialog setTitle(String title) {
        showTitle = true;
        txtTitle.setText(title);
        return this;
    }

    public HeAlertDialog setHtmlMsg(String msg) {
        showMsg = true;
        // Null is turned into "" before parsing, so a null message still shows an empty message
        // row.
        txtMsg.setText(Html.fromHtml(msg == null ? "" : msg));
        return this;
    }

    public HeAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        bindButton(btnPos, text, listener);
        return this;
    }

    public HeAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        bindButton(btnNeg, text, listener);
        return this;
    }

    /**
     * Each call replaces the button's previous click listener; with a null listener the button
     * only dismisses.
     */
    private void bindButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener returns; if the listener throws, the dialog stays open.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        lineButtons.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        // For example, with only setPositiveButton, the button divider hides and this top divider
        // stays, leaving one full-width button under a line.
        lineTop.setVisibility(showPosBtn || showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
