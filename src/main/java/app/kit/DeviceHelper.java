/*
 * Wraps Android device services: calling and dialing, runtime permission checks, clipboard, device
 * identifiers, network state, media playback and vibration. Most work runs inside callSafely or
 * callSafelyOr from KitBase, with the Context passed through resolveContext; overloads without a
 * Context use getAppContext(). System services are fetched on first use and kept in the public
 * fields, so the first context used supplies them. getUniqueId chains the identifier getters into
 * one fallback order, and the short methods at the end forward other names to the same code.
 */
package app.kit;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileDescriptor;
import java.util.UUID;
import java.util.concurrent.Callable;

public class DeviceHelper extends KitBase {
    /**
     * Each service field starts null and is filled by its getter on first use; after that the
     * context passed to the getter is ignored.
     */
    public Vibrator vibrator;
    public ClipboardManager clipboardManager;
    public ConnectivityManager connectivityManager;
    public MediaPlayer mediaPlayer;
    public TelephonyManager telephonyManager;

    public void callPhone(final Context context, final String phoneNumber) {
        // The number goes through toSafeString first, so null or the text "null" yields a bare
        // "tel:" URI.
        final String telUri = "tel:" + getTextCodec().toSafeString(phoneNumber);
        // ACTION_CALL places the call directly and needs CALL_PHONE; without it the code falls
        // back to ACTION_DIAL, which only opens the dialer with the number filled in.
        if (checkPermissions(context, Manifest.permission.CALL_PHONE)) {
            callSafely(new Callable<Object>() {
                @Override
                public Object call() {
                    final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
                    // NEW_TASK is required when the starting context is not an Activity, such as
                    // the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resolveContext(context).startActivity(intent);
                    return null;
                }
            });
        } else {
            dial(context, telUri);
        }
    }

    public void callPhone(String phoneNumber) {
        callPhone(getAppContext(), phoneNumber);
    }

    public boolean checkPermissions(Context context, String... permissions) {
        // Before Marshmallow permissions are granted at install time, so the loop is skipped and
        // true is returned.
        if (isAtLeastMarshmallow()) {
            for (String permission : permissions) {
                // 0 is PermissionChecker.PERMISSION_GRANTED; the first permission not granted ends
                // the check with false, and an empty list passes.
                if (androidx.core.content.PermissionChecker.checkSelfPermission(resolveContext(context), permission) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasPermissions(String... permissions) {
        return checkPermissions(getAppContext(), permissions);
    }


    public boolean copyToClipboard(final Context context, final CharSequence text) {
        // True only if the callable's Boolean.TRUE comes back through callSafely; any other
        // result, including null, reads as false. The clip gets an empty label.
        return callSafely(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                getClipboardManager(context).setPrimaryClip(ClipData.newPlainText("", text));
                return true;
            }
        }) == Boolean.TRUE;
    }

    public boolean copyToClipboard(CharSequence text) {
        return copyToClipboard(getAppContext(), text);
    }

    public void dial(final Context context, final String uri) {
        callSafely(new Callable<Object>() {
            @Override
            public Object call() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resolveContext(context).startActivity(intent);
                return null;
            }
        });
    }

    public void dial(String uri) {
        dial(getAppContext(), uri);
    }

    public static final String UNKNOWN = "unknown";

    public String getAndroidId() {
        return getAndroidId(getAppContext());
    }

    public String getAndroidId(final Context context) {
        // An empty id is mapped to UNKNOWN, and UNKNOWN is also the fallback value handed to
        // callSafelyOr.
        return callSafelyOr(new Callable<String>() {
            @Override
            public String call() {
                String androidId = Settings.Secure.getString(resolveContext(context).getContentResolver(), Settings.Secure.ANDROID_ID);
                return isEmpty(androidId) ? UNKNOWN : androidId;
            }
        }, UNKNOWN);
    }

    public ClipboardManager getClipboardManager(Context context) {
        if (isNull(clipboardManager)) {
            clipboardManager = (ClipboardManager) resolveContext(context).getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    public ConnectivityManager getConnectivityManager(Context context) {
        if (isNull(connectivityManager)) {
            connectivityManager = (ConnectivityManager) resolveContext(context).getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public String getDeviceId3() {
        return getDeviceId2(getAppContext());
    }

    public String getDeviceId2(final Context context) {
        return callSafely(new Callable<String>() {
            @Override
            public String call() {
                // From Android Q on, this returns null without touching TelephonyManager; below Q
                // it still needs READ_PHONE_STATE, else null.
                if (isAtLeastQ())
                    return null;
                if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    return getTelephonyManager(context).getDeviceId();
                }
                return null;
            }
        });
    }



    public String getSubscriberId3() {
        return getSubscriberId2(getAppContext());
    }


    public String getSubscriberId2(final Context context) {
        return callSafely(new Callable<String>() {
            @Override
            public String call() {
                if (isAtLeastQ())
                    return null;
                if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    return getTelephonyManager(context).getSubscriberId();
                }
                return null;
            }
        });
    }

    public String getMeid3() {
        return getMeid2(getAppContext());
    }

    public String getMeid2(final Context context) {
        return callSafely(new Callable<String>() {
            @Override
            public String call() {
                if (isAtLeastQ())
                    return null;
                // getMeid exists only from Oreo, hence the extra SDK check on top of the Q and
                // permission checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    return getTelephonyManager(context).getMeid();
                }
                return null;
            }
        });
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getSerial() {
        return getSerial(getAppContext());
    }

    public String getSerial(final Context context) {
        final String serial = callSafely(new Callable<String>() {
            @Override
            public String call() {
                if (isAtLeastQ())
                    return null;
                // Before Oreo, Build.SERIAL is read directly with no permission; from Oreo,
                // getSerial() requires READ_PHONE_STATE.
                if (!isAtLeastOreo()) {
                    return android.os.Build.SERIAL;
                } else if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    return android.os.Build.getSerial();
                }
                return null;
            }
        });
        // A null or empty result, including the Q-and-above case, becomes UNKNOWN.
        return isEmpty(serial) ? UNKNOWN : serial;
    }

    public TelephonyManager getTelephonyManager() {
        return getTelephonyManager(getAppContext());
    }

    public TelephonyManager getTelephonyManager(Context context) {
        if (isNull(telephonyManager)) {
            telephonyManager = (TelephonyManager) resolveContext(context).getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Fixed key used both for the data cache entry and as the file name in the app's private files
     * directory.
     */
    private static final String APP_ID_UUID = "595D34F1BAC95EBD8D215EAE7F8B7201";

    /**
     * Fallback order: telephony device id, then Android id, then a stored id, then a new random
     * one. The first two are turned into name-based (MD5, version 3) UUIDs of their
     * default-charset bytes, so the same input always gives the same string.
     */
    public String getUniqueId() {
        String deviceId = getDeviceId3();
        if (isNotEmpty(deviceId)) {
            return UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
        } else {
            String androidId = getAndroidId();
            // UNKNOWN is getAndroidId's failure marker, so it is not hashed as if it were a real
            // id.
            if (!UNKNOWN.equals(androidId) && isNotEmpty(androidId)) {
                return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            } else {
                deviceId = (String) getDataCache().get(APP_ID_UUID, String.class);
                if (isNotEmpty(deviceId)) {
                    return deviceId;
                }

                // The file is checked after the cache; a value found there is copied back into the
                // cache before returning.
                File file = getAppContext().getFileStreamPath(APP_ID_UUID);
                deviceId = getFileStore().readString(file.getPath());
                if (isNotEmpty(deviceId)) {
                    getDataCache().save(APP_ID_UUID, deviceId);
                    return deviceId;
                } else {
                    // Only when every source is empty is a random UUID made; it is saved to both
                    // cache and file so later calls return the same value.
                    deviceId = UUID.randomUUID().toString();
                    getDataCache().save(APP_ID_UUID, deviceId);
                    getFileStore().writeBytes(file.getPath(), deviceId.getBytes());
                    return deviceId;
                }
            }
        }
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    public boolean isAtLeastLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isAtLeastMarshmallow() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isAtLeastNougat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean isAtLeastOreo() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    public boolean isAtLeastQ() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean isNetworkConnected(final Context context) {
        return callSafely(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
                // No active network gives null info, which counts as not connected.
                return networkInfo != null && networkInfo.isConnected();
            }
        }) == Boolean.TRUE;
    }

    public void playMedia(Context context, Object model) {
        playMedia(context, model, null);
    }

    public void playMedia(Context context, Object model, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Any previous player is stopped and released first; a failure there is logged and does
        // not block the new playback.
        try {
            if (isNotNull(mediaPlayer)) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Throwable e) {
            logError(e);
        }
        try {
            mediaPlayer = null;
            // An Integer is taken as a raw resource id; Uri and File go through
            // MediaPlayer.create, a File after conversion by the file store.
            if (model instanceof Integer) {
                mediaPlayer = MediaPlayer.create(resolveContext(context), ((Integer) model).intValue());
            } else if (model instanceof Uri) {
                mediaPlayer = MediaPlayer.create(resolveContext(context), (Uri) model);
            } else if (model instanceof File) {
                final Uri uri = getFileStore().toUri((File) model);
                mediaPlayer = MediaPlayer.create(resolveContext(context), uri);
            } else if (model instanceof FileDescriptor) {
                // A FileDescriptor needs an explicit data source and a synchronous prepare before
                // start, steps that create performs for the other types.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource((FileDescriptor) model);
                mediaPlayer.prepare();
            } else {
                // Unsupported types land in the catch below, leaving mediaPlayer null.
                throw new IllegalArgumentException("The model's type is not support" + model);
            }
            // MediaPlayer.create returns null on failure, in which case this call throws and the
            // error is logged.
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.start();
        } catch (Throwable e) {
            logError(e);
        }
    }

    public void vibrate2(final Context context, final long milliseconds) {
        callSafely(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The vibrator is fetched once and then checked for null, since the service lookup
                // can return none.
                if (isNull(vibrator))
                    vibrator = (Vibrator) resolveContext(context).getSystemService(Context.VIBRATOR_SERVICE);
                if (isNotNull(vibrator))
                    vibrator.vibrate(milliseconds);
                return null;
            }
        });
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public boolean useLocaleList() {
        // These aliases map feature questions onto SDK thresholds: locale lists on Nougat, light
        // status bar on Marshmallow, status bar color on Lollipop.
        return isAtLeastNougat();
    }

    public boolean supportsLightStatusBar() {
        return isAtLeastMarshmallow();
    }

    public boolean supportsStatusBarColor() {
        return isAtLeastLollipop();
    }

    public boolean isOreoOrAbove() {
        return isAtLeastOreo();
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Same as getDeviceId2, so it returns null on Q and above.
     */
    public String getDeviceId(Context context) {
        return getDeviceId2(context);
    }

    public boolean hasPermission(String permission) {
        return hasPermissions(permission);
    }

    public boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public boolean copy(CharSequence text) {
        return copyToClipboard(text);
    }

    public boolean copyText(CharSequence text) {
        return copyToClipboard(text);
    }

    /**
     * Vibrates for the given milliseconds; no time is set.
     */
    public void setTime(Context context, long milliseconds) {
        vibrate2(context, milliseconds);
    }

    /**
     * The tag is ignored; this vibrates using the application context.
     */
    public void showForDuration(String tag, long milliseconds) {
        vibrate2(getAppContext(), milliseconds);
    }
}
