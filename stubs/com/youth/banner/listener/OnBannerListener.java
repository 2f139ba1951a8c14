// Stands in for banner 1.4 (com.youth.banner.listener): no registry serves a build of it for the
// support libraries. Receives the position of the banner image that was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
