/*
 * Source-only int constants for torch state; OFF and ON are compared directly with CameraX's raw
 * torch values, and the negatives mark no flash or unknown.
 */
package com.ixvoro.android.zview.camera;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({TorchState.UNSUPPORTED, TorchState.OFF, TorchState.ON, TorchState.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface TorchState {
    int OFF = 0;
    int ON = 1;
    int UNSUPPORTED = -1;
    int UNKNOWN = -2;
}
