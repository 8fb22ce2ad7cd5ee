/*
 * Stand-in for the library com.hudomju:swipe-to-dismiss-undo, which no registry serves. Written
 * for this app (it.paco.receipecost) with only the members its fragments call.
 */
package com.hudomju.swipe.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Wraps the RecyclerView whose rows SwipeToDismissTouchListener swipes; it is also the value
 * handed back to DismissCallbacks.onDismiss.
 */
public class RecyclerViewAdapter {

    private final RecyclerView mRecyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("recyclerView must not be null");
        }
        mRecyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
