package com.zenmetix.truckalliance.uitls.common.callback;

/**
 * A comment row's reply action; position indexes the adapter's data (headers not counted).
 */
public interface OnCommentListener {
    /**
     * position 0 is the first data item, even when a header row sits above it.
     */
    void onComment(int position);
}
