package com.altevo.navigator.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.altevo.navigator.NavigatorApplication;

import java.util.Locale;

/**
 * Applies the app language (setting cfg_app_lang, see NavigatorApplication.getCurrentLanguage)
 * to contexts.
 */
public class LocaleHelper
{
    /** Applies the current app language to the resources of the given (application) context. */
    public static void apply(NavigatorApplication app)
    {
        applyLanguage(app, app.getCurrentLanguage(), true);
    }

    /**
     * Returns a context with the given language ("en", "de", "pt_BR" or "pt-BR"). With
     * updateResources the resources of the context itself are updated as well (for contexts
     * that are already in use, such as the application).
     */
    public static Context applyLanguage(Context context, String language, boolean updateResources)
    {
        if (language == null || language.isEmpty() || language.equals("default"))
            return context;

        Locale locale = toLocale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));

        if (updateResources)
        {
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            return context;
        }
        return context.createConfigurationContext(config);
    }

    public static Locale toLocale(String language)
    {
        String[] parts = language.split("[_-]");
        if (parts.length > 1)
            return new Locale(parts[0], parts[1]);
        return new Locale(parts[0]);
    }
}
