package com.zenmetix.truckalliance.model.mute;

import com.blankj.utilcode.util.SPUtils;

/**
 * The user's do-not-disturb setting (no sound or vibration for new messages), in the "mute"
 * preferences.
 */
public class MuteModel {
    private final SPUtils sp = SPUtils.getInstance("mute");

    public boolean getStatus() {
        // Returns false when never set, so sound and vibration stay on.
        return sp.getBoolean("status");
    }

    public void setStatus(boolean status) {
        sp.put("status", status);
    }

    /**
     * This is the same store setStatus writes to. Writes made through it bypass setStatus.
     */
    public SPUtils getSpUtils() {
        return sp;
    }
}
