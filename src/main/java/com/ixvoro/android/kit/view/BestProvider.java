/*
 * Shares files through a FileProvider whose authority is the package name plus ".BestProvider",
 * giving content URIs on Android N and later and file URIs on earlier versions. Creating the
 * provider also initializes the shared kit.
 */
package com.ixvoro.android.kit.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import app.kit.KitBase;
import androidx.core.content.FileProvider;

public class BestProvider extends FileProvider {

    /**
     * FileProvider.getUriForFile needs this to match a provider authority declared in the
     * manifest.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName().concat(".BestProvider");
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = getAuthority(context);
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    @Override
    public boolean onCreate() {
        KitBase.initialize(getContext());
        return super.onCreate();
    }
}
