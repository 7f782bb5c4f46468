/*
 * Turns a File into a shareable Uri: a FileProvider content Uri from Android 7.0 on, a plain file
 * Uri before that. As a provider, it also calls AppUpdater.initAsync when it is created.
 */
package com.ixvoro.android.appupdate;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import androidx.core.content.FileProvider;

public class FileProviderUtil extends FileProvider {

    /**
     * The authority is the package name plus ".fileprovider" and must match the provider's
     * declaration; otherwise getUriForFile throws IllegalArgumentException.
     */
    public static Uri fileToUri(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK大于等于7.0 则 调用FileProvider 获取Uri
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
        } else {
            //否则 使用Uri.fromFile(file)方法获取Uri
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Runs before FileProvider's own onCreate, using the provider's context.
        app.update.AppUpdater.initAsync(getContext());
        return super.onCreate();
    }
}
