package com.zenmetix.truckalliance.model.wordsize;

import com.blankj.utilcode.util.SPUtils;

/**
 * The large-font setting (true = big), in the "word_size" preferences.
 */
public class WordSizeModel {
    private final SPUtils sp = SPUtils.getInstance("word_size");

    /**
     * Reads false when the setting was never stored, so text starts at normal size.
     */
    public boolean getStatus() {
        return sp.getBoolean("isBig");
    }

    public void setStatus(boolean isBig) {
        sp.put("isBig", isBig);
    }
}
