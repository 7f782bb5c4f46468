/*
 * Marker annotation with no members, kept in class files but not at runtime.
 */
package com.ixvoro.android.zview.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalCameraView {
}
