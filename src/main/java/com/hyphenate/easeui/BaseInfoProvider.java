/*
 * Supplies sender and recipient profile data, a client code and flags for chat messages.
 */
package com.hyphenate.easeui;

public interface BaseInfoProvider {
    String getToImageUrl();

    String getToUserName();

    String getImageUrl();

    String getUserName();

    int getClient();

    boolean isBig();

    boolean isMute();

    boolean isHome();
}
