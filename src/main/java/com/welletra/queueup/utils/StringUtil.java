/*
 * Reads string resources through the application context and measures text's display length,
 * counting CJK characters as double width.
 */
package com.welletra.queueup.utils;

import com.welletra.queueup.base.MyApplication;

public class StringUtil {
    public static String getString(int resId) {
        return MyApplication.getInstants().getString(resId);
    }

    /**
     * Display length: a CJK character counts 2, any other character 1, null 0.
     */
    public static int getTextLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Checked per char, so a character outside the BMP is two surrogate chars counted 1
            // each; "ab中" gives 1 + 1 + 2 = 4.
            Character.UnicodeScript script = Character.UnicodeScript.of(text.charAt(i));
            boolean cjk = script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL;
            length += cjk ? 2 : 1;
        }
        return length;
    }
}
