/*
 * The end drawable slot doubles as the clear button. setClearIconVisible rewrites the compound
 * drawables, keeping the start icon and adding or removing the clear icon, and onTouchEvent treats
 * a present end drawable as a sign that the icon is showing. The text watcher and onFocusChanged
 * both pass "focused and non-empty", so the icon follows whichever changed last.
 */
package com.misarel.hei.android.view.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.misarel.hei.core.R;

/**
 * EditText with a clear icon at the end, shown while it has focus and text; a tap on the icon
 * empties it. An optional icon sits at the start. Focus is followed through onFocusChanged, not a
 * focus listener, so callers may set their own listener.
 */
public class HeClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;
    private Drawable leftDrawable;

    public HeClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeClearEditText);
        // Attribute defaults: the bundled clear icon at 12dp, no start icon (id 0), and a start
        // icon size of 16dp.
        int clearId = ta.getResourceId(R.styleable.HeClearEditText_clear_drawable, R.drawable.he_et_svg_ic_clear_12dp);
        int clearSize = ta.getDimensionPixelSize(R.styleable.HeClearEditText_clear_size, DensityUtils.dp2px(context, 12));
        int leftId = ta.getResourceId(R.styleable.HeClearEditText_left_drawable, 0);
        int leftSize = ta.getDimensionPixelSize(R.styleable.HeClearEditText_left_size, DensityUtils.dp2px(context, 16));
        ta.recycle();

        clearDrawable = ContextCompat.getDrawable(context, clearId);
        if (clearDrawable != null) {
            // setCompoundDrawables draws with the bounds a drawable already has, so without
            // setBounds the icon would have zero size.
            clearDrawable.setBounds(0, 0, clearSize, clearSize);
        }
        if (leftId != 0) {
            leftDrawable = ContextCompat.getDrawable(context, leftId);
            if (leftDrawable != null) {
                leftDrawable.setBounds(0, 0, leftSize, leftSize);
            }
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hasFocus is checked so that text set from code while the field is unfocused does
                // not show the icon.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts with the icon hidden even if there is text from XML, and applies the start icon
        // before any text or focus change.
        setClearIconVisible(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        // Replaces all four compound drawables, so drawables set through XML attributes are lost.
        setCompoundDrawables(leftDrawable, null, visible ? clearDrawable : null, null);
    }

    /**
     * A release at or past the clear icon's left edge empties the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            // For example, a width of 600, right padding of 20 and a 36px icon give 544, so a
            // release at x 544 or more clears the text.
            int iconLeft = getWidth() - getPaddingRight() - end.getBounds().width();
            if (event.getX() >= iconLeft) {
                // Consumes the release, so super never sees it and no normal click handling runs.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
