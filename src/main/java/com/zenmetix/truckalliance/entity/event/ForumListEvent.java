package com.zenmetix.truckalliance.entity.event;

/**
 * A post row (JSON) that changed; list screens update their copy.
 */
public class ForumListEvent {
    /**
     * JSON text of the whole row; subscribers parse it.
     */
    private String item;

    public ForumListEvent(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
