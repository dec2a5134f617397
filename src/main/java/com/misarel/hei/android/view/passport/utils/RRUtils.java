/*
 * Bridges compiled resource ids to RR's name-based lookups: each method takes an R id, gets its
 * entry name with Resources.getResourceEntryName, and passes that name with the context to the RR
 * method of the same name. For example R.string.he_login becomes "he_login", which RR.string
 * resolves in the given context. getResourceEntryName throws Resources.NotFoundException for an id
 * the context's resources do not know.
 */
package com.misarel.hei.android.view.passport.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.misarel.hei.android.utils.RR;

public class RRUtils {

    /**
     * stringTo and drawableTo return the resolved String and Drawable, while the other methods
     * return int values from RR.
     */
    public static final String stringTo(Context context, int resource) {
        return RR.stringTo(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int string(Context context, int resource) {
        return RR.string(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int raw(Context context, int resource) {
        return RR.raw(context, context.getResources().getResourceEntryName(resource));
    }

    public static final Drawable drawableTo(Context context, int resource) {
        return RR.drawableTo(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int drawable(Context context, int resource) {
        return RR.drawable(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int id(Context context, int resource) {
        return RR.id(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int layout(Context context, int resource) {
        return RR.layout(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int color(Context context, int resource) {
        return RR.color(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int colorTo(Context context, int resource) {
        return RR.colorTo(context, context.getResources().getResourceEntryName(resource));
    }

    public static final int style(Context context, int resource) {
        return RR.style(context, context.getResources().getResourceEntryName(resource));
    }


}
