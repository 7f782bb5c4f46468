/*
 * Broadcast receiver that, on any intent it gets, starts an upload through its PendingUploader
 * with a zero-minute window, which applies no age cutoff; if a sync is already running, no second
 * one starts.
 */
package app.scan2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CloseDialogReceiver extends BroadcastReceiver {

    public final PendingUploader uploader;

    public CloseDialogReceiver(PendingUploader uploader) {
      this.uploader = uploader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      PendingUploader.triggerUpload(this.uploader, 0);
    }
  }
