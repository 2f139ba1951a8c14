/*
 * Keeps one global info provider and copies its profile values onto outgoing chat messages as
 * named attributes, so receivers can show names and avatars without a lookup.
 */
package com.hyphenate.easeui;

import com.hyphenate.chat.EMMessage;

public class EaseUtil {
    public static BaseInfoProvider provider;

    public static void setProvider(BaseInfoProvider provider) {
        EaseUtil.provider = provider;
    }

    /**
     * Requires setProvider to have run first, since with the field still null the first getter
     * call throws. Mutates and returns the same message, so the call can wrap a send.
     */
    public static EMMessage packagingMessage(EMMessage emMessage) {
        emMessage.setAttribute("toImageHead", provider.getToImageUrl());
        emMessage.setAttribute("toUserName", provider.getToUserName());
        emMessage.setAttribute("imageHead", provider.getImageUrl());
        emMessage.setAttribute("userName", provider.getUserName());
        emMessage.setAttribute("client", provider.getClient());
        emMessage.setAttribute("isHome", provider.isHome());
        return emMessage;
    }
}
