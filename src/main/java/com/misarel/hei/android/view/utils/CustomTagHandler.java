/*
 * Html.fromHtml calls handleTag for each tag it does not know, once when the tag opens and once
 * when it closes. An opening myspan pushes a Mark holding the current output length and the style
 * attribute, which is read from the parser by reflection. The matching close pops that Mark and
 * spans the text written since then. A colour span is always added, and a size span only when
 * font-size parses.
 */
package com.misarel.hei.android.view.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.misarel.hei.android.utils.HeLog;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Handles the "myspan" tags that callers get by renaming "span" before Html.fromHtml. The colour
 * and font size in the tag's style attribute (e.g. style="color:#FF0000;font-size:14px") are
 * applied to the enclosed text; without a colour the text keeps the default colour passed in.
 */
public class CustomTagHandler implements Html.TagHandler {

    private static final String TAG = "[CustomTagHandler] ";
    private static final String TAG_SPAN = "myspan";

    private final Context context;
    private final ColorStateList defaultColors;
    /**
     * Works as a stack, so nested tags pair innermost first. In <myspan a><myspan
     * b>x</myspan></myspan>, the first close pops b.
     */
    private final Deque<Mark> marks = new ArrayDeque<>();

    public CustomTagHandler(Context context, ColorStateList defaultColors) {
        this.context = context;
        this.defaultColors = defaultColors;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG_SPAN.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // The output length at the opening tag is the offset where the enclosed text will
            // begin.
            marks.push(new Mark(output.length(), getAttribute(xmlReader, "style")));
            return;
        }
        // A closing tag with no recorded opening is ignored.
        if (marks.isEmpty()) {
            return;
        }
        Mark mark = marks.pop();
        int end = output.length();
        // When the tag encloses no text (start equals end), no span is added.
        if (mark.start >= end) {
            return;
        }
        // The colour falls back to the default even when the style has no colour, so every
        // non-empty span gets a ForegroundColorSpan. A null defaultColors gives black.
        int color = defaultColors != null ? defaultColors.getDefaultColor() : Color.BLACK;
        String colorValue = getStyleValue(mark.style, "color");
        if (colorValue != null) {
            try {
                // Values parseColor rejects are logged, and the text keeps the default colour.
                color = Color.parseColor(colorValue);
            } catch (IllegalArgumentException e) {
                HeLog.d(TAG + "unknown color " + colorValue);
            }
        }
        output.setSpan(new ForegroundColorSpan(color), mark.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String sizeValue = getStyleValue(mark.style, "font-size");
        if (sizeValue != null) {
            try {
                // Strips every character other than digits and dots, so "14px" becomes 14 and
                // "1.5em" becomes 1.5 whatever the unit. An empty result, or one like "1.2.3",
                // throws NumberFormatException.
                float size = Float.parseFloat(sizeValue.replaceAll("[^0-9.]", ""));
                float density = context.getResources().getDisplayMetrics().scaledDensity;
                // Scaled like sp: 14 at scaledDensity 2.0 gives AbsoluteSizeSpan(28) in pixels.
                // The int cast truncates fractions.
                output.setSpan(new AbsoluteSizeSpan((int) (size * density)), mark.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                HeLog.d(TAG + "unknown font size " + sizeValue);
            }
        }
    }

    /**
     * Value of one property in an inline style, e.g. "color" in "color: #333; font-size:12px".
     */
    private static String getStyleValue(String style, String name) {
        if (style == null) {
            return null;
        }
        for (String part : style.split(";")) {
            int colon = part.indexOf(':');
            // Names are trimmed and lowercased before they are compared, so "Color :" matches; the
            // name argument must therefore be lowercase. colon > 0 skips parts with no name before
            // the colon.
            if (colon > 0 && part.substring(0, colon).trim().toLowerCase(Locale.US).equals(name)) {
                // Returns the text after the first colon, trimmed, so " color: #333" gives "#333".
                return part.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * TagHandler gets no attributes, so they are read from the parser's current element
     * (TagSoup's Parser.theNewElement.theAtts). Null when that is not available.
     */
    private static String getAttribute(XMLReader xmlReader, String name) {
        try {
            // Depends on the parser's private fields. Any failure, including a null element, is
            // caught and yields null, and the span then gets only the default colour.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            org.xml.sax.Attributes atts = (org.xml.sax.Attributes) attsField.get(element);
            return atts.getValue(name);
        } catch (Exception e) {
            HeLog.d(TAG + "no attributes: " + e.getMessage());
            return null;
        }
    }

    /**
     * Pairs the output offset where a tag opened with that tag's raw style text.
     */
    private static final class Mark {
        final int start;
        final String style;

        Mark(int start, String style) {
            this.start = start;
            this.style = style;
        }
    }
}
