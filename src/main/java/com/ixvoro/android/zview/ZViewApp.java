/*
 * Keeps one process-wide instance that must be set up by initializeApp before its getters work.
 * Setup keeps the application context and reads or creates an installation id in private
 * preferences. It then builds an AppInfo snapshot of package, app, OS and device details and loads
 * OpenCV. Until setup succeeds, each instance getter throws IllegalStateException. A failed setup
 * clears the flag so a later call can try again.
 */
package com.ixvoro.android.zview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ZViewApp {

    public static final boolean DEBUG = false;

    public static final String PREF_KEY_INSTALLATION_ID = "zview.installation.id";

    /**
     * The JVM creates the instance when this holder class is first initialized, and it does that
     * only once, even across threads.
     */
    public static final class InstanceHolder {

        public static final ZViewApp instance = new ZViewApp();

        public static ZViewApp get() {
            return instance;
        }
    }

    /**
     * initializeApp sets this with compareAndSet before filling the fields below, so only one
     * caller runs setup; it goes back to false if setup throws.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    private Context context;
    private AppInfo options;

    private void ensureInitialized() {
        if (!initialized.get()) {
            throw new IllegalStateException("ZViewApp is not initialized.");
        }
    }

    public static ZViewApp getInstance() {
        return InstanceHolder.get();
    }

    public static boolean initializeApp(Context context) {
        // The application context is preferred so the singleton does not keep a shorter-lived
        // context; the given context is used when it returns null.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        final ZViewApp app = getInstance();
        // Only the caller that flips the flag from false to true runs setup; every later call
        // skips it and returns true.
        if (app.initialized.compareAndSet(false, true)) {
            try {
                app.context = context;

                SharedPreferences preferences = context.getSharedPreferences("com.ixvoro.android.zview", Context.MODE_PRIVATE);
                String installationId = preferences.getString(PREF_KEY_INSTALLATION_ID, null);
                // A missing or whitespace-only id is replaced by a lowercase random UUID and saved
                // with apply(), which writes asynchronously; once saved, later launches reuse it.
                if (installationId == null || installationId.trim().isEmpty()) {
                    installationId = UUID.randomUUID().toString().toLowerCase();
                    preferences.edit().putString(PREF_KEY_INSTALLATION_ID, installationId).apply();
                }

                app.options = new AppInfo(context, installationId);
                // the decoders' Mats need OpenCV's natives, which nothing else loads
                com.ixvoro.android.zview.core.OpenCVUtils.init();
            } catch (Exception e) {
                // Resetting the flag lets a later initializeApp call try again; until then,
                // getters keep throwing.
                app.initialized.set(false);
                return false;
            }
        }

        return true;
    }

    /**
     * With the system property prirobex.server set (e.g. http://127.0.0.1:8765), its scheme and
     * host replace the fixed service host of url and the path stays; else url is returned as is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("prirobex.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        java.net.URI uri = java.net.URI.create(url);
        String rest = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        return server.replaceAll("/+$", "") + rest;
    }

    public Context getApplicationContext() {
        ensureInitialized();
        return context;
    }

    public AppInfo getOptions() {
        ensureInitialized();
        return options;
    }

    public SharedPreferences getPreferences() {
        ensureInitialized();
        // This is the same preferences file that initializeApp uses for the installation id.
        return context.getSharedPreferences("com.ixvoro.android.zview", Context.MODE_PRIVATE);
    }

    public static class AppInfo {

        public final String installationId;
        public final String packageName;
        public final String libraryVersion;
        public final String appVersion;
        public final String osVersion;
        public final String brand;
        public final String deviceName;

        public AppInfo(Context context, String installationId) {
            this.installationId = installationId;
            this.packageName = context.getPackageName();
            this.libraryVersion = "2.8.0";

            String appVersion = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    // For example, versionName 1.4 and versionCode 14 give "1.4(14)"; it stays
                    // empty when the package lookup fails.
                    appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
                }
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }

            this.appVersion = appVersion;
            // The SDK level is stored as a decimal string, e.g. "33".
            this.osVersion = Build.VERSION.SDK_INT + "";

            String brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = "UNKNOWN";
            }

            this.brand = brand.toUpperCase();
            this.deviceName = computeDeviceName();
        }

        public static String computeDeviceName() {
            final String manufacturer = Build.MANUFACTURER;
            final String model = Build.MODEL;
            // The prefix test is case-sensitive: manufacturer "Google" with model "Pixel 7" gives
            // "Google Pixel 7", while model "Samsung X1" with manufacturer "Samsung" gives just
            // the capitalized model.
            if (model.startsWith(manufacturer)) {
                return capitalizeWords(model);
            } else {
                return capitalizeWords(manufacturer) + " " + model;
            }
        }

        /**
         * Uppercases the first letter at the start and after each whitespace; other letters are
         * not lowercased. Null or empty input is returned as is. A non-letter keeps the mark set,
         * so "lg g6" becomes "Lg G6" and "9abc" becomes "9Abc".
         */
        public static String capitalizeWords(String phrase) {
            if (TextUtils.isEmpty(phrase)) {
                return phrase;
            }

            char[] chars = phrase.toCharArray();
            StringBuilder sb = new StringBuilder();
            boolean mark = true;
            for (char ch : chars) {
                if (mark && Character.isLetter(ch)) {
                    sb.append(Character.toUpperCase(ch));
                    mark = false;
                } else {
                    if (Character.isWhitespace(ch)) {
                        mark = true;
                    }
                    sb.append(ch);
                }
            }

            return sb.toString();
        }
    }
}
