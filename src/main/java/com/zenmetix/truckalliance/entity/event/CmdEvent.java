package com.zenmetix.truckalliance.entity.event;

/**
 * An IM CMD message's action (JSON, msgType 0 = room owner changed, 1 = new notice); posted by IMUtils.
 */
public class CmdEvent {
    /**
     * Kept as text; subscribers parse it and read msgType.
     */
    private String action;

    public CmdEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
