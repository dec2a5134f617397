package com.misarel.hei.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Drives the SDK's screens as a user does: takes the screen a job opened, types, clicks. */
final class Screens {

    private Screens() {
    }

    /** The activity the SDK started last, built and shown. */
    static <T extends Activity> T opened(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types text into the EditText of that id (or the one inside a code input view). */
    static void type(Activity a, int id, String text) {
        type(a.findViewById(id), text);
    }

    static void type(View v, String text) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i) instanceof EditText) {
                    v = g.getChildAt(i);
                }
            }
        }
        ((EditText) v).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
