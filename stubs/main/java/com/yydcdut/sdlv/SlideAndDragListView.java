// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv), written for this app: only the calls the app makes.
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be dragged: startDrag(position) picks a row up, the finger's moves
 * report each row change, and lifting it drops the row. Nothing drags while no listener is set.
 */
public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {

        void onDragViewStart(int beginPosition);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int finalPosition);
    }

    private Menu mMenu;
    private OnDragDropListener mOnDragDropListener;
    private boolean mDragging;
    private int mDragPosition = INVALID_POSITION;
    // Set while an UP or CANCEL passes through; rows call startDrag from their touch listener.
    private boolean mTouchEnding;

    public SlideAndDragListView(Context context) {
        super(context);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        mOnDragDropListener = listener;
        if (listener == null) {
            mDragging = false;
            mDragPosition = INVALID_POSITION;
        }
    }

    public void startDrag(int position) {
        OnDragDropListener listener = mOnDragDropListener;
        if (listener == null || mDragging || mTouchEnding) {
            return;
        }
        if (position < 0 || position >= itemCount()) {
            return;
        }
        mDragging = true;
        mDragPosition = position;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        listener.onDragViewStart(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        mTouchEnding = ending;
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            mTouchEnding = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragging) {
            // Taking the gesture from the row: this event is handled here, the rest reach onTouchEvent.
            handleDragEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging) {
            handleDragEvent(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void handleDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveTo(positionAt(ev.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drop(ev);
                break;
            default:
                break;
        }
    }

    private void moveTo(int position) {
        OnDragDropListener listener = mOnDragDropListener;
        if (!mDragging || listener == null || position == INVALID_POSITION || position == mDragPosition) {
            return;
        }
        int from = mDragPosition;
        mDragPosition = position;
        listener.onDragDropViewMoved(from, position);
        refresh();
    }

    private void drop(MotionEvent ev) {
        OnDragDropListener listener = mOnDragDropListener;
        int position = mDragPosition;
        mDragging = false;
        mDragPosition = INVALID_POSITION;
        if (listener != null && position != INVALID_POSITION) {
            listener.onDragViewDown(position);
        }
        refresh();
        // The list's own touch handling saw none of the drag; leave it at rest.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /** The adapter position of the row under y; above or below the rows gives the nearest one. */
    private int positionAt(float y) {
        int childCount = getChildCount();
        int items = itemCount();
        if (childCount == 0 || items == 0) {
            return INVALID_POSITION;
        }
        int index = -1;
        if (y < getChildAt(0).getTop()) {
            index = 0;
        } else if (y >= getChildAt(childCount - 1).getBottom()) {
            index = childCount - 1;
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (y >= child.getTop() && y < child.getBottom()) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            // between two rows, on a divider
            return INVALID_POSITION;
        }
        int position = getFirstVisiblePosition() + index - getHeaderViewsCount();
        return Math.max(0, Math.min(items - 1, position));
    }

    private int itemCount() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void refresh() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else {
            invalidateViews();
        }
    }
}
