// Stand-in for the youth Banner library (com.youth.banner 1.4.x, not served by any registry here):
// only the members the app calls. A plain view, see ../Banner.java.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
