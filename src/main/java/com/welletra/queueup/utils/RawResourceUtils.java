package com.welletra.queueup.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Locale;

public class RawResourceUtils {
    /**
     * Opens the raw clip of one character: "7" -> num_7, "B" or "b" -> letter_b.
     * Null when there is no clip for it.
     */
    public static InputStream getInputStream(Context ctx, String oneChar) {
        String name = Character.isDigit(oneChar.charAt(0)) ? "num_" + oneChar : "letter_" + oneChar.toLowerCase(Locale.ROOT);
        int resId = ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName());
        if (resId == 0) {
            return null;
        }
        return ctx.getResources().openRawResource(resId);
    }
}
