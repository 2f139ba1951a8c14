// Stands in for banner 1.4 (com.youth.banner.loader): no registry serves a build of it for the
// support libraries. Creates the view a Banner shows its images in and loads one image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
