/*
 * Finds resource ids at run time by name and type in the context's package, and turns some of them
 * into strings, drawables or colors. Every lookup goes through getIdentifier, which gives 0 when
 * no resource matches.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources by name: each id is looked up with getIdentifier in the context's package.
 */
public class RR {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int id(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int layout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int string(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * 按名称取字符串内容
     */
    public static String stringTo(Context context, String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException
        // instead of returning null.
        return context.getString(string(context, name));
    }

    public static int drawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static Drawable drawableTo(Context context, String name) {
        // The context's theme resolves any theme attributes that the drawable refers to.
        return context.getResources().getDrawable(drawable(context, name), context.getTheme());
    }

    public static int color(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * 按名称取颜色值
     */
    public static int colorTo(Context context, String name) {
        // As with strings, a name with no match gives id 0, and getColor throws
        // Resources.NotFoundException.
        return context.getResources().getColor(color(context, name), context.getTheme());
    }

    public static int raw(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static int style(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
