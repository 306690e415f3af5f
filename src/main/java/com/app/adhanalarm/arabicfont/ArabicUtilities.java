/*
 * Shapes text through one shared ICU ArabicShaping set to shape letters. Null passes straight
 * through, and a shaping error returns the input unchanged.
 */
package com.app.adhanalarm.arabicfont;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Turns Arabic letters into their joined presentation forms, so that fonts without shaping show
 * them joined. Other text is left as it is.
 */
public class ArabicUtilities {

    /**
     * Created once and reused by every call to reshape.
     */
    private static final ArabicShaping SHAPING = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);

    public static String reshape(String text) {
        if (text == null) {
            return null;
        }
        try {
            return SHAPING.shape(text);
        }
        catch (ArabicShapingException e) {
            return text;
        }
    }
}
