package app.kit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.List;
import java.util.Locale;

public class AppHelper extends KitBase {

    /**
     * Returns the application's locale based on context configuration
     * Handles API level differences for locale retrieval
     *
     * @return Current application locale or null if error occurs
     */
    public Locale getLocale(Context context) {
        try {
            Locale mainLocale = null;
            Configuration config = context.getResources().getConfiguration();

            // Configuration.getLocales() exists only from API 24; older releases expose the single
            // deprecated locale field instead.
            if (getDeviceInfo().isAtLeastNougat()) {
                // The first entry of the locale list is the user's top preference.
                mainLocale = config.getLocales().get(0);
            } else {
                mainLocale = config.locale;
            }
            return mainLocale;
        } catch (Exception e) {
            // Any failure, such as a null context, is logged and turns into a null locale rather
            // than an exception.
            logError(e);
            return null;
        }
    }

    /**
     * Gets PackageInfo for the app on the given context
     *
     * @param context The Context to be used for retrieve the package informations.
     * @return The PackageInfo details or null if error occurs
     */
    public PackageInfo getPackageInfo(Context context) {
        try {
            // A null context falls back to the application context, which must have been set by
            // initialize() or this throws and returns null.
            return resolveContext(context).getPackageManager().
                getPackageInfo(resolveContext(context).getPackageName(), 0);
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Gets the first signature of the app
     *
     * @return First signature or null if not available
     */
    public Signature getSignature(Context context) {
        Signature[] signatures = getSignatures(context);
        // Both a null array from a failed lookup and an empty array map to null, so callers only
        // need a null check.
        return isEmptyArray(signatures) ? null : signatures[0];
    }

    /**
     * Gets the app's signatures from package manager
     *
     * @return Array of signatures or null if error occurs
     */
    public Signature[] getSignatures(Context context) {
        try {
            String pkgName = resolveContext(context).getPackageName();
            // GET_SIGNATURES is needed or the signatures field of the returned PackageInfo is not
            // filled in.
            PackageInfo packageInfo = resolveContext(context).getPackageManager()
                .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures;
            }
        } catch (Exception e) {
            logError(e);
            return null;
        }
        return null;
    }

    /**
     * Gets the application's version code
     *
     * @return Version code or -1 if it cannot be read
     */
    public int getVersionCode() {
        return getVersionCodeOf(getAppContext());
    }

    /**
     * Gets the application's version code
     *
     * @return Version code or -1 if it cannot be read
     */
    public int getVersionCodeOf(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // The -1 sentinel lets callers tell a failed lookup apart, since a real version code is
        // never negative.
        return isNull(packageInfo) ? -1 : packageInfo.versionCode;
    }

    /**
     * Gets the application's version name
     *
     * @return Version name or empty string if error occurs
     */
    public String getVersionName() {
        return getVersionNameOf(getAppContext());
    }

    /**
     * Gets the application's version name
     *
     * @return Version name or empty string if error occurs
     */
    public String getVersionNameOf(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // Returns "" only on a failed lookup; a package without a version name can still yield
        // null here.
        return isNull(packageInfo) ? "" : packageInfo.versionName;
    }

    /**
     * Checks if specified package is installed
     *
     * @param pkgName Package name to check
     * @return True if installed, false otherwise
     */
    public boolean isPackageInstalled(Context context, String pkgName) {
        try {
            // This walks every installed package rather than asking for one by name, so the cost
            // grows with the number of installed apps.
            List<PackageInfo> pkgAppsList = resolveContext(context).getPackageManager().getInstalledPackages(0);

            if (isEmptyCollection(pkgAppsList)) {
                return false;
            }

            for (PackageInfo packageInfo : pkgAppsList) {
                // The requested name is passed first, so a null pkgName goes to the codec
                // comparison as is and does not throw here.
                if (packageInfo != null && getTextCodec().equalsSequence(pkgName, packageInfo.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // The package name is logged with the error so a failed query can be traced to its
            // input.
            logError(e, pkgName);
        }
        return false;
    }

    /**
     * Checks if specified package is installed
     *
     * @param pkgName Package name to check
     * @return True if installed, false otherwise
     */
    public boolean isAppInstalled(final String pkgName) {
        return isPackageInstalled(getAppContext(), pkgName);
    }

    /**
     * Applies default application locale to the given context
     *
     * @param base The base context to apply locale settings
     * @return Context with configured locale or base context if error occurs
     */
    public Context applyDefaultLocale(Context base) {
        // The locale is read from the application context, so the target context gets the app-wide
        // locale even if base differs.
        return applyLocale(base, getLocale(getAppContext()));
    }

    /**
     * Applies specified locale to the given context considering API level.
     * For API level 17 and above, it creates a new context; otherwise,
     * it updates the existing context's configuration.
     *
     * @param base The base context to apply locale.
     * @param locale The locale to apply.
     *
     * @return Configured context with the specified locale or base context if error occurs
     */
    public Context applyLocale(Context base, Locale locale) {
        try {
            // With a null base or locale nothing is changed and base comes back as given.
            if (isNotNull(base) && isNotNull(locale)) {
                Resources res = base.getResources();
                Configuration config = res.getConfiguration();

                // From API 17 a new configuration context is returned and base's own resources are
                // left untouched; below that the shared resources are changed in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                    // Callers must use the returned context; the passed one does not carry the new
                    // locale on API 17 and above.
                    base = base.createConfigurationContext(config);
                } else {
                    config.locale = locale;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            // On failure the last assigned base is returned, which is the original one unless
            // createConfigurationContext succeeded.
            logError(e);
        }
        return base;
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public Context wrapContext(Context base) {
        return applyDefaultLocale(base);
    }
}
