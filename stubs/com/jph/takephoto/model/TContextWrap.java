// Stands in for TakePhoto 4.0's TContextWrap (4.0 is not served by any registry): the fragment
// that starts the camera, gallery and permission requests and receives their results.
package com.jph.takephoto.model;

import android.support.v4.app.Fragment;

public class TContextWrap {
    private final Fragment fragment;

    private TContextWrap(Fragment fragment) {
        this.fragment = fragment;
    }

    public static TContextWrap of(Fragment fragment) {
        return new TContextWrap(fragment);
    }

    public Fragment getFragment() {
        return fragment;
    }
}
