/*
 * Stand-in for the library com.hudomju:swipe-to-dismiss-undo, which no registry serves. Written
 * for this app (it.paco.receipecost) with only the members its fragments call.
 */
package com.hudomju.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hudomju.swipe.adapter.RecyclerViewAdapter;

/**
 * Turns a sideways swipe on a RecyclerView row into a pending dismissal, to be committed with
 * {@link #processPendingDismisses()} or cancelled with {@link #undoPendingDismiss()}. Set it with
 * {@code recyclerView.setOnTouchListener(listener)} and add {@link #makeScrollListener()} to the
 * same RecyclerView.
 * <p>
 * A swipe starts when the finger, having gone down on a row whose position passes
 * {@code canDismiss}, moves sideways more than the touch slop and less than half as much
 * vertically; the row then follows the finger (translationX). On release it snaps back, and it
 * becomes pending when it travelled more than a quarter of its width or was flung sideways.
 * A pending row shows its second child (the delete/undo view) in place of its first.
 * <p>
 * Only one dismissal is pending at a time: a new completed swipe, or the user starting to drag the
 * list, commits the one already pending first. Touches on the pending row itself are not swiped.
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends RecyclerViewAdapter>
        implements View.OnTouchListener {

    /**
     * Decides which positions may be swiped and receives the committed dismissals.
     */
    public interface DismissCallbacks<T> {

        boolean canDismiss(int position);

        void onDismiss(T view, int position);
    }

    private final SomeCollectionView mAdapter;
    private final RecyclerView mRecyclerView;
    private final DismissCallbacks<SomeCollectionView> mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private boolean mPaused;

    // The touch being tracked: its row (null when none), down point and whether it is a swipe.
    private View mDownView;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    // The pending dismissal: its row (null when none) and the row's position when it was swiped.
    private View mPendingView;
    private int mPendingPosition = RecyclerView.NO_POSITION;

    public SwipeToDismissTouchListener(SomeCollectionView recyclerView,
                                       DismissCallbacks<SomeCollectionView> callbacks) {
        mAdapter = recyclerView;
        mRecyclerView = recyclerView.getRecyclerView();
        mCallbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(mRecyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Returns a RecyclerView.OnScrollListener (typed Object, callers cast it) that pauses swipe
     * detection while the list is dragged or settling and resumes it when the list is idle. When
     * the user starts dragging the list, a pending dismissal is committed, since its row may be
     * scrolled away and reused.
     */
    public Object makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mPaused = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    processPendingDismisses();
                }
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetTouch();
                if (mPaused) {
                    return false;
                }
                View row = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
                if (row == null || row == mPendingView) {
                    return false;
                }
                int position = mRecyclerView.getChildAdapterPosition(row);
                if (position == RecyclerView.NO_POSITION || !mCallbacks.canDismiss(position)) {
                    return false;
                }
                mDownView = row;
                mDownX = event.getX();
                mDownY = event.getY();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mDownView == null) {
                    return false;
                }
                if (mPaused) {
                    resetTouch();
                    return false;
                }
                mVelocityTracker.addMovement(event);
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dy) < Math.abs(dx) / 2) {
                    startSwipe(event);
                }
                if (mSwiping) {
                    mDownView.setTranslationX(dx);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                if (mDownView == null || !mSwiping) {
                    resetTouch();
                    return false;
                }
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float upDx = event.getX() - mDownX;
                float vx = mVelocityTracker.getXVelocity();
                float vy = mVelocityTracker.getYVelocity();
                boolean flung = Math.abs(vx) >= mMinFlingVelocity && Math.abs(vy) < Math.abs(vx)
                        && (vx < 0) == (upDx < 0);
                View swiped = mDownView;
                resetTouch();
                if (Math.abs(upDx) > swiped.getWidth() / 4f || flung) {
                    makePending(swiped);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                boolean wasSwiping = mSwiping;
                resetTouch();
                return wasSwiping;

            default:
                return mSwiping;
        }
    }

    /**
     * Commits the pending dismissal, if any: restores its row's views and calls onDismiss with
     * the row's current adapter position (its position when swiped if it is no longer a child of
     * the list).
     */
    public void processPendingDismisses() {
        if (mPendingView == null) {
            return;
        }
        View row = mPendingView;
        int position = mPendingPosition;
        if (row.getParent() == mRecyclerView) {
            int current = mRecyclerView.getChildAdapterPosition(row);
            if (current != RecyclerView.NO_POSITION) {
                position = current;
            }
        }
        clearPending();
        mCallbacks.onDismiss(mAdapter, position);
    }

    /**
     * Cancels the pending dismissal, if any, restoring its row's views; onDismiss is not called.
     */
    public void undoPendingDismiss() {
        clearPending();
    }

    private void startSwipe(MotionEvent event) {
        mSwiping = true;
        ViewParent parent = mRecyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // The list saw the gesture start; a cancel stops its own tracking and its item touch
        // listeners, so the swipe is neither a scroll nor a tap.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mRecyclerView.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void makePending(View row) {
        processPendingDismisses();
        int position = mRecyclerView.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION || !mCallbacks.canDismiss(position)) {
            return;
        }
        mPendingView = row;
        mPendingPosition = position;
        showUndo(row, true);
    }

    private void clearPending() {
        if (mPendingView != null) {
            showUndo(mPendingView, false);
        }
        mPendingView = null;
        mPendingPosition = RecyclerView.NO_POSITION;
    }

    private void resetTouch() {
        if (mDownView != null) {
            mDownView.setTranslationX(0);
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownView = null;
        mSwiping = false;
    }

    /**
     * Swaps a row between its content (child 0) and its delete/undo view (child 1). Rows with
     * fewer than two children are left as they are.
     */
    private static void showUndo(View row, boolean undo) {
        row.setTranslationX(0);
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            ViewGroup group = (ViewGroup) row;
            group.getChildAt(0).setVisibility(undo ? View.INVISIBLE : View.VISIBLE);
            group.getChildAt(1).setVisibility(undo ? View.VISIBLE : View.GONE);
        }
    }
}
