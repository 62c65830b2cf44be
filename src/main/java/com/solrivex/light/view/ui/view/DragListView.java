/*
 * Sees every touch before the list handles it. ACTION_DOWN records the start point and row, a move
 * past the touch slop from a lamp row becomes a drag, and ACTION_UP over another row reports
 * source and target items to DragListChange. While dragging, events are consumed, so the list
 * neither scrolls nor clicks; the dragged row stays half transparent until endDrag restores it.
 */
package com.solrivex.light.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.solrivex.light.bean.MyListData;

/**
 * ListView whose lamp rows can be dragged onto another row to move the lamp to that row's
 * group. Group rows never start a drag.
 */
public class DragListView extends ListView {

    /**
     * Null means drops, deletes and renames are ignored.
     */
    private DragListChange dragListChange;
    /**
     * Pixels a finger must travel before a drag can start.
     */
    private int touchSlop;
    private float downX, downY;
    // Row under the finger at ACTION_DOWN; INVALID_POSITION once it can no longer start a drag.
    private int startPosition = INVALID_POSITION;
    private boolean dragging;
    private View dragView;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListChange(DragListChange dragListChange) {
        this.dragListChange = dragListChange;
    }

    public DragListChange getDragListChange() {
        return dragListChange;
    }

    // Handled here rather than in onTouchEvent so a drag can start on clickable children too.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any drag left without an UP or CANCEL, restoring its row's alpha.
                endDrag();
                downX = ev.getX();
                downY = ev.getY();
                // INVALID_POSITION when the touch misses every row, so the following moves cannot
                // start a drag.
                startPosition = pointToPosition(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    return true;
                }
                // Example: with a 24 px slop, a move 15 px right and 20 px down is 25 px away and
                // starts a drag; the straight-line distance is measured, so any direction counts.
                if (startPosition != INVALID_POSITION
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    if (isLampRow(startPosition)) {
                        startDrag(ev);
                        return true;
                    }
                    // Dragging from a group row: the rest of the gesture goes to the list as
                    // usual.
                    startPosition = INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int src = startPosition;
                    // src is saved first because endDrag resets startPosition.
                    int target = pointToPosition(x, y);
                    endDrag();
                    // Dropping on the same row or empty space does nothing; the target may be a
                    // group or a lamp row.
                    if (target != INVALID_POSITION && target != src && dragListChange != null) {
                        dragListChange.change((MyListData) getItemAtPosition(src), (MyListData) getItemAtPosition(target));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isLampRow(int position) {
        Object item = getItemAtPosition(position);
        // Items that are not MyListData, such as headers, never start a drag.
        return item instanceof MyListData && !((MyListData) item).isGroup;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // The list and its rows get a cancel, so they stop scrolling, pressing and the long press.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Sent through super, so this override's own CANCEL branch does not end the drag just
        // begun.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // Children are counted from the first visible row, e.g. position 7 with 5 first visible is
        // child 2.
        dragView = getChildAt(startPosition - getFirstVisiblePosition());
        if (dragView != null) {
            dragView.setAlpha(0.5f);
        }
    }

    private void endDrag() {
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView = null;
        }
        dragging = false;
        startPosition = INVALID_POSITION;
    }

    public interface DragListChange {
        void change(MyListData src, MyListData target);

        void delect(MyListData item);

        void resetname(MyListData item);
    }
}
