/*
 * Applies a stored or given app language code to Android resources. attachBaseContext wraps a
 * Context in a copied Configuration that carries the target locale and leaves the original
 * untouched. updateLocale instead changes the live Resources configuration and the JVM default
 * locale, then saves the code under LOCALE_LANGUAGE in HeSharedPreferences. Both map short codes
 * to Locale objects through getLanguageLocale, where an unknown code falls back to the context's
 * current locale.
 */
package com.misarel.hei.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    public static final String LOCALE_LANGUAGE = "LocalLanguage";

    public static Context attachBaseContext(Context baseContext) {
        // Reads the saved code; an empty result leaves the context unchanged.
        String language = HeSharedPreferences.getString(baseContext, LOCALE_LANGUAGE);
        return attachBaseContext(baseContext, language);
    }

    public static Context attachBaseContext(Context baseContext, String language) {
        if (TextUtils.isEmpty(language)) {
            return baseContext;
        }
        Locale targetLocal = getLanguageLocale(baseContext, language);

        Resources res = baseContext.getResources();
        Configuration config = res.getConfiguration();
        // Whole locales are compared, so a saved zh maps to zh_CN, and a device on zh_TW still
        // gets a new context.
        Locale currentLocal = config.getLocales().get(0);
        // 当前语言与想要切换的语言相同
        if (targetLocal.equals(currentLocal)) {
            return baseContext;
        }

        // Copying the configuration keeps every other setting of the base context; only the locale
        // list changes, to a single entry.
        Configuration newConfig = new Configuration(config);
        newConfig.setLocales(new LocaleList(targetLocal));
        return baseContext.createConfigurationContext(newConfig);
    }

    /**
     * 读取已保存的语言设置并应用到 Application
     */
    public static void multiLanguage(Application application) {
        String userLocal = HeSharedPreferences.getString(application, LOCALE_LANGUAGE);
        HeLog.d("LocaleUtils" + ", onCreate ... : " + userLocal);
        if (!TextUtils.isEmpty(userLocal)) {
            HeLog.d("LocaleUtils" + ", onCreate ...userLocal : " + userLocal);
            updateLocale(application, userLocal);
        }
    }

    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static void updateLocale(Context ctx, String lang) {
        Locale targetLocal = getLanguageLocale(ctx, lang);
        // lang must be non-null, because getLanguageLocale runs before needUpdateLocale's empty
        // check.
        if (needUpdateLocale(ctx, lang)) {
            Locale.setDefault(targetLocal);

            Resources resources = ctx.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.setLocale(targetLocal);
            resources.updateConfiguration(config, dm);

            // The code is saved only when an update actually happened; an unknown code whose text
            // differs from the current language is still saved, even though the locale stays the
            // same.
            HeSharedPreferences.put(ctx, LOCALE_LANGUAGE, lang);
            HeLog.d("LocaleUtils" + ", 已经升级到目标语言 ... : " + targetLocal.getLanguage());
        }
    }

    public static boolean needUpdateLocale(Context ctx, String targetLanguage) {
        if (TextUtils.isEmpty(targetLanguage)) {
            return false;
        }
        Locale currentLocal = getCurrentLocale(ctx);
        Locale targetLocal = getLanguageLocale(ctx, targetLanguage);
        // Compares the raw code with the current language, and the country when the target locale
        // has one: zh against a zh_TW device returns true, while zh-hant never equals a plain
        // language code and always updates.
        return !currentLocal.getLanguage().equals(targetLanguage)
                || (!TextUtils.isEmpty(targetLocal.getCountry())
                && !targetLocal.getCountry().equals(currentLocal.getCountry()));
    }

    public static Locale getLanguageLocale(Context ctx, String lang) {
        // Matching is exact and case-sensitive; a null lang makes the switch throw
        // NullPointerException.
        switch (lang) {
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-hant":
                return Locale.TRADITIONAL_CHINESE;
            case "en":
                return Locale.ENGLISH;
            case "ko":
                return Locale.KOREAN;
            case "ja":
                return Locale.JAPANESE;
            case "ar":
                return new Locale("ar");
            case "de":
                return Locale.GERMANY;
            case "in":
                return new Locale("in");
            case "fr":
                return Locale.FRANCE;
            case "it":
                return Locale.ITALIAN;
            case "pt":
                return new Locale("pt");
            case "ru":
                return new Locale("ru");
            case "es":
                return new Locale("es");
            case "tr":
                return new Locale("tr");
            // Returning the current locale makes attachBaseContext hand back the base context
            // unchanged.
            default:
                return getCurrentLocale(ctx);
        }
    }

    public static void setAppChanese(Context context) {
        if (context == null) {
            return;
        }

        // The default locale becomes plain zh while the resources get zh_CN through the locale
        // field, and nothing is written to preferences.
        Locale locale = new Locale("zh");
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        config.locale = Locale.SIMPLIFIED_CHINESE;
        context.getResources().updateConfiguration(config, dm);
    }
}
