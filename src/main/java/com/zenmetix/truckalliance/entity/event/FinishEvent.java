/*
 * Mutable message holding an activity name and a finish-all flag; the two are set independently
 * and default to null and false.
 */
package com.zenmetix.truckalliance.entity.event;

/**
 * 功    能： Activity关闭消息
 */

public class FinishEvent {

    private String ActivityName;
    private boolean finishAll;

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public String getActivityName() {
        return ActivityName;
    }

    public boolean isFinishAll() {
        return finishAll;
    }

    public void setFinishAll(boolean finishAll) {
        this.finishAll = finishAll;
    }
}
