package com.zenmetix.truckalliance.module.chat.fragment;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * The app's chat view, hosted by ChatFragment (room), SingleChatFragment and ServiceChatFragment.
 * Names, avatars, font size and the room's voice ban come through the provider IMUtils gives
 * EaseUtil.
 */
public class IMChatFragment extends EaseChatFragment {

    /**
     * Public no-argument constructor, which the system needs to recreate the fragment.
     */
    public IMChatFragment() {
    }
}
