/*
 * Swaps the fonts of inflated text views for typefaces bundled in assets/fonts. applyFontFactory
 * installs an inflater factory that builds each tag through createView. For text views, applyFont
 * then picks the bold, medium or regular file from the view's current style. Loaded typefaces live
 * in a static map keyed by file name, shared by all callers for the life of the process.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class FontHelper {
    private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();
    public static String fontPaytone = "paytone.ttf";
    public static String fontBold = "google_sans_bold.ttf";
    public static String fontMedium = "google_sans_medium.ttf";
    public static String fontRegular = "googlesans_regular.ttf";

    /**
     * A cache miss loads the file from assets and stores it, so each font file is read at most
     * once per process.
     */
    private static Typeface loadTypeface(Context context, String str) {
        Typeface typeface = fontCache.get(str);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + str);
            fontCache.put(str, typeface);
        }
        return typeface;
    }

    /**
     * Wraps the whole string in the medium font. The span is exclusive at both ends, so text
     * inserted at either edge does not take the font.
     */
    public static SpannableString createSpannable(Activity activity, String str) {
        SpannableString str2 = new SpannableString(str);
        str2.setSpan(new CustomTypefaceSpan(activity, fontMedium), 0, str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str2;
    }

    /**
     * The tag name is tried as given first, which works for fully qualified names. On failure it
     * is retried with the android.widget prefix. For example, "TextView" fails and then
     * "android.widget.TextView" succeeds, while "View" fails both times and gives null.
     */
    public static View createView(String str, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        try {
            view = inflater.createView(str, null, attrs);
        } catch (Exception e) {
            // Fall back to the framework widget package for unqualified tag names
            try {
                view = inflater.createView("android.widget." + str, null, attrs);
            } catch (Exception fallbackError) {
                view = null;
            }
        }
        return view;
    }

    public static void applyFontFactory(Activity activity) {
        // An inflater accepts only one factory, and setting a second one throws. Call this before
        // the layout is inflated, or views already built keep their fonts.
        activity.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public final View onCreateView(String str, Context context, AttributeSet attributeSet) {
                View view = createView(str, context, attributeSet);
                // A null view also fails instanceof and is returned as is.
                if (!(view instanceof TextView)) {
                    return view;
                }
                applyFont((TextView) view, activity);
                return view;
            }
        });
    }

    public static void applyFont(TextView textView, Context context) {
        if (textView != null) {
            if (textView.getTypeface() != null) {
                // Bold is checked first, so bold-italic gets the bold file. Italic without bold
                // gets medium, and anything else gets regular.
                textView.setTypeface(loadTypeface(context, textView.getTypeface().isBold() ? fontBold : textView.getTypeface().isItalic() ? fontMedium : fontRegular));
                return;
            }
            // A plain view has no typeface yet and takes the regular font.
            textView.setTypeface(loadTypeface(context, fontRegular));
        }
    }
}
