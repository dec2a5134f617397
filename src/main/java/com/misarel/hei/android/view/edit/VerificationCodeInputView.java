/*
 * The typed code lives only in the hidden EditText. The boxes mirror it: refreshBoxes redraws them
 * from the text and focus state after each change and once at the end of construction. A length
 * filter caps the text at the box count, and onComplete fires whenever an edit leaves the text at
 * that length. toInputType maps four attribute-chosen modes to platform input types, and the two
 * password modes also mask the characters in the boxes.
 */
package com.misarel.hei.android.view.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarel.hei.core.R;

/**
 * A row of code boxes over one transparent EditText that takes the real input. The box count,
 * sizes, colours and input type come from the HeCodeInputView attributes. The listener hears every
 * change through onInput and the full code through onComplete once every box is filled.
 */
public class VerificationCodeInputView extends RelativeLayout {

    // he_code_et_inputType enum values
    private static final int TYPE_NUMBER = 0;
    private static final int TYPE_NUMBER_PASSWORD = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_TEXT_PASSWORD = 3;

    /**
     * Box count, at least 1 even if the attribute gives 0 or a negative value, so number - 1 in
     * refreshBoxes is never negative.
     */
    private final int number;
    /**
     * Drawable resource ids, where 0 means no background; the focus id falls back to the plain one
     * when unset.
     */
    private final int boxBackground;
    private final int boxFocusBackground;
    private final boolean underlineShow;
    private final int underlineDefaultColor;
    private final int underlineFocusColor;

    private final EditText editText;
    /**
     * Parallel arrays of length number: index i holds box i's text view, underline and cursor.
     */
    private final TextView[] boxTexts;
    private final View[] underlines;
    private final View[] cursors;
    private OnInputListener onInputListener;

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeCodeInputView);
        // Defaults are 4 boxes of 40x40dp, 10dp apart, with 18dp text, all read as pixel
        // dimensions.
        number = Math.max(1, ta.getInteger(R.styleable.HeCodeInputView_he_code_et_number, 4));
        int boxWidth = ta.getDimensionPixelSize(R.styleable.HeCodeInputView_he_code_et_width, DensityUtils.dp2px(context, 40));
        int boxHeight = ta.getDimensionPixelSize(R.styleable.HeCodeInputView_he_code_et_height, DensityUtils.dp2px(context, 40));
        int spacing = ta.getDimensionPixelSize(R.styleable.HeCodeInputView_he_code_et_spacing, DensityUtils.dp2px(context, 10));
        // Already in pixels and applied with COMPLEX_UNIT_PX below, so the dp default is not
        // scaled a second time.
        int textSize = ta.getDimensionPixelSize(R.styleable.HeCodeInputView_he_code_et_text_size, DensityUtils.dp2px(context, 18));
        int textColor = ta.getColor(R.styleable.HeCodeInputView_he_code_et_text_color, Color.BLACK);
        boxBackground = ta.getResourceId(R.styleable.HeCodeInputView_he_code_et_background, 0);
        // When only he_code_et_background is set, the current box differs from the others only by
        // underline and cursor.
        boxFocusBackground = ta.getResourceId(R.styleable.HeCodeInputView_he_code_et_foucs_background, boxBackground);
        int inputType = ta.getInt(R.styleable.HeCodeInputView_he_code_et_inputType, TYPE_NUMBER);
        int cursorWidth = ta.getDimensionPixelSize(R.styleable.HeCodeInputView_he_code_et_cursor_width, DensityUtils.dp2px(context, 2));
        int cursorHeight = ta.getDimensionPixelSize(R.styleable.HeCodeInputView_he_code_et_cursor_height, DensityUtils.dp2px(context, 20));
        int cursorColor = ta.getColor(R.styleable.HeCodeInputView_he_code_et_cursor_color, textColor);
        underlineShow = ta.getBoolean(R.styleable.HeCodeInputView_he_code_et_underline_show, false);
        int underlineHeight = ta.getDimensionPixelSize(R.styleable.HeCodeInputView_he_code_et_underline_height, DensityUtils.dp2px(context, 1));
        underlineDefaultColor = ta.getColor(R.styleable.HeCodeInputView_he_code_et_underline_default_color, Color.LTGRAY);
        underlineFocusColor = ta.getColor(R.styleable.HeCodeInputView_he_code_et_underline_focus_color, textColor);
        ta.recycle();

        boolean password = inputType == TYPE_NUMBER_PASSWORD || inputType == TYPE_TEXT_PASSWORD;
        LinearLayout boxLayout = new LinearLayout(context);
        // The EditText's RelativeLayout rules below align to this row by id, so the row needs one.
        boxLayout.setId(View.generateViewId());
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        boxTexts = new TextView[number];
        underlines = new View[number];
        cursors = new View[number];
        for (int i = 0; i < number; i++) {
            RelativeLayout box = new RelativeLayout(context);
            LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(boxWidth, boxHeight);
            // Every box except the first gets spacing as a left margin, so the row is
            // number*boxWidth + (number-1)*spacing wide; for example, 4 boxes of 40 with 10
            // between give 190.
            boxParams.leftMargin = i == 0 ? 0 : spacing;
            boxLayout.addView(box, boxParams);

            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (password) {
                // In the two password modes each box shows its character as a dot.
                tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            box.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            boxTexts[i] = tv;

            View underline = new View(context);
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, underlineHeight);
            lineParams.addRule(ALIGN_PARENT_BOTTOM);
            // Underlines are always created so refreshBoxes can index them, but stay GONE when
            // turned off.
            underline.setVisibility(underlineShow ? VISIBLE : GONE);
            box.addView(underline, lineParams);
            underlines[i] = underline;

            View cursor = new View(context);
            cursor.setBackgroundColor(cursorColor);
            LayoutParams cursorParams = new LayoutParams(cursorWidth, cursorHeight);
            cursorParams.addRule(CENTER_IN_PARENT);
            box.addView(cursor, cursorParams);
            cursors[i] = cursor;
        }
        addView(boxLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The EditText covers the boxes so a tap anywhere on them focuses it; it draws nothing.
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // Long press is turned off, so no selection menu opens from it.
        editText.setLongClickable(false);
        // One character per box; extra typing or a longer paste is cut to number characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(number)});
        editText.setInputType(toInputType(inputType));
        // The four ALIGN rules override the 0x0 size and stretch the EditText over exactly the box
        // row.
        LayoutParams etParams = new LayoutParams(0, 0);
        etParams.addRule(ALIGN_LEFT, boxLayout.getId());
        etParams.addRule(ALIGN_RIGHT, boxLayout.getId());
        etParams.addRule(ALIGN_TOP, boxLayout.getId());
        etParams.addRule(ALIGN_BOTTOM, boxLayout.getId());
        addView(editText, etParams);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are redrawn before the listener runs, so a listener reading this view
                // sees the new state.
                refreshBoxes();
                if (onInputListener != null) {
                    onInputListener.onInput();
                    // Checked after every change. For example, with 4 boxes, typing the fourth
                    // digit fires onComplete, and deleting one and retyping fires it again.
                    if (s.length() == number) {
                        onInputListener.onComplete(s.toString());
                    }
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes only which box is highlighted; losing focus clears the highlight
                // and cursor from every box.
                refreshBoxes();
            }
        });
        // The first draw has empty text and no focus, so every box is blank, with a plain
        // background and no cursor.
        refreshBoxes();
    }

    /**
     * Unknown values fall to the default, giving the same plain numeric keyboard as TYPE_NUMBER.
     */
    private static int toInputType(int type) {
        switch (type) {
            case TYPE_NUMBER_PASSWORD:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            case TYPE_TEXT:
                return InputType.TYPE_CLASS_TEXT;
            case TYPE_TEXT_PASSWORD:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_NUMBER;
        }
    }

    /**
     * Shows one character per box. While the input has focus, the next empty box (or the last box
     * once all are filled) gets the focus background, the focus underline and, if still empty,
     * the cursor.
     */
    private void refreshBoxes() {
        String code = editText.getText().toString();
        boolean focused = editText.hasFocus();
        // The highlighted box is the first empty one, clamped to the last; with 4 boxes, 2
        // characters give index 2 and 4 characters give index 3.
        int current = Math.min(code.length(), number - 1);
        for (int i = 0; i < number; i++) {
            boxTexts[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            boolean isCurrent = focused && i == current;
            int bg = isCurrent ? boxFocusBackground : boxBackground;
            // A resource id of 0 means no drawable, so the background is cleared instead.
            if (bg != 0) {
                boxTexts[i].setBackgroundResource(bg);
            } else {
                boxTexts[i].setBackground(null);
            }
            if (underlineShow) {
                underlines[i].setBackgroundColor(isCurrent ? underlineFocusColor : underlineDefaultColor);
            }
            // INVISIBLE, not GONE, so hiding the cursor never changes the box layout. On a full
            // code the last box is highlighted but shows no cursor, because its index is below the
            // length.
            cursors[i].setVisibility(isCurrent && i >= code.length() ? VISIBLE : INVISIBLE);
        }
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }

    public interface OnInputListener {
        void onInput();

        void onComplete(String code);
    }
}
