package it.paco.receipecost.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hudomju.swipe.OnItemClickListener;

/**
 * Reports taps on RecyclerView rows: the deepest visible view with an id under the finger (the
 * row itself when none has one) and the row's adapter position. It never intercepts, so the list
 * still scrolls and swipes still reach the list's own touch listener.
 */
public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        // Two quick taps are two taps, and a long press released in place is a tap too.
        mGestureDetector.setOnDoubleTapListener(null);
        mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetector.onTouchEvent(e) && e.getActionMasked() == MotionEvent.ACTION_UP) {
            View row = rv.findChildViewUnder(e.getX(), e.getY());
            int position = row == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(row);
            if (position != RecyclerView.NO_POSITION) {
                View child = findTarget(row,
                        e.getX() + rv.getScrollX() - row.getLeft() - row.getTranslationX(),
                        e.getY() + rv.getScrollY() - row.getTop() - row.getTranslationY());
                mListener.onItemClick(child != null ? child : row, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Returns the deepest visible view with an id that contains (x, y), given in view's own
     * coordinates, or null when neither view nor any view under the point has an id. Only the
     * topmost child under the point is searched; later children are drawn on top.
     */
    private static View findTarget(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()) {
                    View target = findTarget(child, cx, cy);
                    if (target != null) {
                        return target;
                    }
                    break;
                }
            }
        }
        return view.getId() != View.NO_ID ? view : null;
    }
}
