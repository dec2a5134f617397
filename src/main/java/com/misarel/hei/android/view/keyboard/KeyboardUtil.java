/*
 * Builds a keypad of TextView keys once in the constructor, adds it to the activity's container
 * and hides it; showKeyboard and hideKeyboard only toggle that container's visibility. Every key
 * click goes to onKey, which edits the Editable of whichever EditText was set most recently. The
 * activity's layout must already hold the container when the constructor runs, because it is
 * looked up only once there.
 */
package com.misarel.hei.android.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misarel.hei.android.view.edit.DensityUtils;
import com.misarel.hei.core.R;

/**
 * In-app keypad for ID-card numbers (0-9, X and delete), built in code inside the activity's
 * he_rel_keyboard container. Keys type into the EditText last passed to setEditText, at its
 * cursor.
 */
public class KeyboardUtil {

    private static final String KEY_DELETE = "\u232B";
    /**
     * Rows become keypad rows from top to bottom. Each string is the key's label, and for every
     * key except KEY_DELETE it is also the text that gets inserted.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"X", "0", KEY_DELETE},
    };

    private final Context context;
    private final ViewGroup container;
    /**
     * Null until setEditText is called, and onKey ignores keys while it is null. It can be swapped
     * at any time; later keys go to the new field.
     */
    private EditText editText;

    public KeyboardUtil(Activity activity, Context context) {
        this.context = context;
        this.container = activity.findViewById(R.id.he_rel_keyboard);
        // MATCH_PARENT width lets the weighted keys in each row share the container's full width.
        container.addView(createKeypad(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden from the start, so the keypad shows only after showKeyboard.
        container.setVisibility(View.GONE);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void showKeyboard() {
        container.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        container.setVisibility(View.GONE);
    }

    private View createKeypad() {
        LinearLayout keypad = new LinearLayout(context);
        keypad.setOrientation(LinearLayout.VERTICAL);
        keypad.setBackgroundColor(Color.parseColor("#D1D5DB"));
        // The same pixel gap is used as the keypad's padding and as every key's margin. Adjacent
        // keys are therefore two gaps apart, and edge keys sit one gap plus the padding from the
        // border.
        int gap = DensityUtils.dp2px(context, 3);
        keypad.setPadding(gap, gap, gap, gap);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            // Declared final so the anonymous listener can capture the key it sends to onKey.
            for (final String key : row) {
                TextView keyView = new TextView(context);
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextColor(Color.BLACK);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                keyView.setBackgroundColor(Color.WHITE);
                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                // Width 0 with weight 1 splits each row evenly, so the three keys each get a third
                // of the row after margins, at a fixed height of 48dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtils.dp2px(context, 48), 1);
                params.setMargins(gap, gap, gap, gap);
                line.addView(keyView, params);
            }
            keypad.addView(line);
        }
        return keypad;
    }

    private void onKey(String key) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        // getSelectionStart returns -1 when the field has no cursor, and typing then goes to the
        // end of the text.
        int start = editText.getSelectionStart();
        if (start < 0) {
            start = editable.length();
        }
        // Delete removes the one character before the cursor. At position 0 there is nothing
        // before it, so nothing happens.
        if (KEY_DELETE.equals(key)) {
            if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else {
            // When text is selected, the key is inserted at the selection start and the selected
            // text stays in place.
            editable.insert(start, key);
        }
    }
}
