/*
 * Replaces the process-wide uncaught exception handler with one that records the crash, waits 1.5
 * seconds, then offers it to the first CrashInterceptor. When there is no interceptor or it
 * returns false, the crash goes to the handler that was installed before, or the process exits
 * when there was none.
 */
package app.kit;

import android.content.Context;

import logview.LogViewFragment;

import java.util.Locale;

public class CrashHandler extends KitBase {
    /**
     * Tag written to the toast kit on each crash; when null or empty, the default tag string
     * resource is used instead.
     */
    public String appTag;

    // Installs a default uncaught exception handler that logs the crash
    // before handing it on to an interceptor or the previous handler.
    public void installCrashHandler(Context context, CrashInterceptor... interceptors) {
        // Captured before the replacement so crashes can still be handed on to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    // Log crash
                    getToastKit().putString(isEmpty(appTag) ? getResourceKit().getStringById(com.gp.android.prirobex.R.string.kit_default_tag) : appTag);
                    logError(e, String.format(Locale.US, "Android: %s-%s",
                        getDeviceInfo().getOsVersion(), getDeviceInfo().getDeviceModel()));

                    if (getLogger().isDebugEnabled()) {
                        LogViewFragment.logException(e);
                    }

                    // Wait briefly before passing the crash on
                    Thread.sleep(1500);

                    // Only the first interceptor is consulted; any later ones are ignored.
                    CrashInterceptor interceptor = isEmptyArray(interceptors) ? null : interceptors[0];
                    if ((interceptor == null) || !interceptor.intercept(context, e)) {
                        if (defaultHandler != null) {
                            defaultHandler.uncaughtException(thread, e);
                        } else {
                            // No previous handler: end the process
                            System.exit(10);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                } catch (Throwable t) {
                    // If logging or the interceptor throws, the original crash still reaches the
                    // previous handler when one exists.
                    t.printStackTrace();
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, e);
                    }
                }
            }
        });
    }

    public interface CrashInterceptor {
        boolean intercept(Context context, Throwable throwable);
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public void register(Context context) {
        // Passes no interceptors, so every crash goes to the previous handler.
        installCrashHandler(context);
    }
}
