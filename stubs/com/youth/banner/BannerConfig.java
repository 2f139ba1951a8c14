// Stands in for banner 1.4 (com.youth.banner): no registry serves a build of it for the support
// libraries. The indicator gravity the code passes.
package com.youth.banner;

public final class BannerConfig {

    /** Indicator dots centred at the bottom. */
    public static final int CENTER = 6;

    private BannerConfig() {
    }
}
