package com.zenmetix.truckalliance.entity.event;

/**
 * A comment row (JSON) that changed; list screens update their copy.
 */
public class CommentListEvent {
    /**
     * JSON text of the whole row; subscribers parse it.
     */
    private String item;

    public CommentListEvent(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
