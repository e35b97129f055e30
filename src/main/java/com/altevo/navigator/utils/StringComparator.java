package com.altevo.navigator.utils;

import android.content.Context;

import java.text.Collator;
import java.text.Normalizer;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares names the way the user's language sorts them, and normalizes text for searching
 * (lower case, accents removed).
 */
public class StringComparator implements Comparator<String> {
    public final Collator collator;

    public StringComparator(Context context) {
        Locale locale = context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        collator = Collator.getInstance(locale);
        collator.setStrength(Collator.SECONDARY);
    }

    @Override
    public int compare(String first, String second) {
        return collator.compare(first != null ? first : "", second != null ? second : "");
    }

    public int compare(String first, String second, boolean descending) {
        return descending ? compare(second, first) : compare(first, second);
    }

    /** "Čáp Ř" gives "cap r". */
    public static String normalize(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
    }
}
