/*
 * A lazily built singleton keeps one font map that getTypeface and setTypeface share; getInstance
 * and getTypeface are synchronized, so concurrent callers get one instance and each key loads
 * once. GustApp.getContext must already be set, as GustApp.onCreate does before its first font
 * request.
 */
package com.dorvivia.ecfood.Utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.dorvivia.ecfood.GustApp;

import java.util.HashMap;

/**
 * Loads each font from the assets ("<fontName>.ttf") once per style and keeps it.
 */
public class TypefaceManager {

    private static TypefaceManager instance;

    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized TypefaceManager getInstance() {
        if (instance == null)
            instance = new TypefaceManager();
        return instance;
    }

    private TypefaceManager() {
    }

    public synchronized Typeface getTypeface(String fontName, int style) {
        // The key is the name followed by the style, e.g. "todayshop" with BOLD (1) gives
        // "todayshop1".
        String key = fontName + style;
        Typeface typeface = typefaces.get(key);
        if (typeface == null) {
            typeface = Typeface.create(Typeface.createFromAsset(GustApp.getContext().getAssets(), fontName + ".ttf"), style);
            typefaces.put(key, typeface);
        }
        return typeface;
    }

    public void setTypeface(TextView textView, String fontName) {
        textView.setTypeface(getTypeface(fontName, Typeface.NORMAL));
    }
}
