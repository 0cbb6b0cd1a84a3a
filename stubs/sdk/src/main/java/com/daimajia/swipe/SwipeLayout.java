// Stand-in for the swipe-to-reveal layout (com.daimajia.swipe): dragging the surface left pulls the bottom view out at the right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The last child is the surface view and the child before it the bottom view. Closed, the bottom
 * view lies just past the right edge; dragging the surface left (or open()) pulls it in beside the
 * surface, by at most its width. Released past half way it opens, else it closes.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        PullOut
    }

    public enum DragEdge {
        Right
    }

    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    /** How far the surface is moved left: 0 closed, the bottom view's width open. */
    private int dragDistance;
    private int surfaceLeft;
    private float downX;
    private float downY;
    private int downDistance;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** PullOut is the only mode here. */
    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
    }

    /** Right is the only edge here. */
    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void open() {
        View bottom = getBottomView();
        setDragDistance(bottom != null ? bottom.getMeasuredWidth() : 0);
    }

    public void close() {
        setDragDistance(0);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 2) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            surfaceLeft = surface.getLeft();
        }
        positionChildren();
    }

    private void setDragDistance(int distance) {
        View bottom = getBottomView();
        int max = bottom != null ? bottom.getMeasuredWidth() : 0;
        dragDistance = Math.max(0, Math.min(distance, max));
        positionChildren();
    }

    private void positionChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.offsetLeftAndRight(surfaceLeft - dragDistance - surface.getLeft());
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.offsetLeftAndRight(surface.getRight() - bottom.getLeft());
        }
        invalidate();
    }

    /** Starts a drag once the finger has moved sideways more than the touch slop. */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downDistance = dragDistance;
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    setDragDistance(downDistance - (int) (ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View bottom = getBottomView();
                    if (bottom != null && dragDistance * 2 > bottom.getMeasuredWidth()) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
