package com.norlelix.ui.i18n;

import com.norlelix.ui.Activator;
import com.norlelix.ui.config.ApplicationConfig;
import com.norlelix.ui.util.FileUtils;

import java.net.URL;
import java.util.Locale;

/**
 * Utilities helping to get resources localized, if they are available for
 * specific locale
 */
public class LocalizedResourcesSupport {

    /**
     * Looks for resource in plug-in bundle.
     * 
     * If application locale relevant resource exist, it will be returned (if
     * there is one <i>prefix</i>_<i>lang</i><i>.suffix</i>). In case
     * locale-specific resource cannot be found, general resources (
     * <i>prefix</i><i>.suffix</i>) will be returned.
     * 
     * E.g. for {@link Locale#JAPANESE} locale, search for
     * <i>fonts/arial_ja.ttf</i> resource will be done. If the file is not in
     * plug-in bundle, <i>fonts/arial.ttf</i> will be found instead. If both
     * files missing, <code>null</code> will be returned.
     * 
     * @param prefix
     *            resource prefix, path of resource without file suffix
     * @param suffix
     *            file suffix without the leading "."
     * @return URL of the resource, <code>null</code> in case of resource does
     *         not exist
     */
    public static URL getLocalizedResource(final String prefix, final String suffix) {
        // The application's locale takes precedence; the JVM default is used only when none is
        // configured.
        Locale locale = ApplicationConfig.getInstance().getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Only the language code is used; country and variant are ignored. For example, prefix
        // "fonts/arial", suffix "ttf" and a Japanese locale look up "fonts/arial_ja.ttf".
        String localeName = locale.getLanguage();
        URL result = Activator.getInstance().getBundle().getResource(prefix + "_" + localeName + "." + suffix);
        if (result == null) {
            result = Activator.getInstance().getBundle().getResource(prefix + "." + suffix);
        }
        return result;
    }

    /**
     * @see #getLocalizedResource(String, String)
     */
    public static String getLocalizedTextResource(final String prefix, final String suffix) {
        // When neither file exists, the null URL is passed straight to urlContent2string.
        return FileUtils.urlContent2string(getLocalizedResource(prefix, suffix));
    }
}
