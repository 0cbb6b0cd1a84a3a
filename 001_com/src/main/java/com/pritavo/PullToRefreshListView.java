/*
 * Extends ListView with a header row, set as not selectable, whose text, image and spinner show
 * the refresh state. A gesture's start is recorded only while the first row is visible. The header
 * text follows the finger as it moves, and a release past the pull distance calls
 * prepareForRefresh and then onRefresh, which forwards to the registered listener. The refreshing
 * flag blocks new pulls until signalRefresh resets the header on the UI thread. The list registers
 * itself as its own scroll listener and passes scroll events on to the listeners added through
 * addOnScrollListener.
 */
package com.pritavo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdavex.apptrailers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose first row is a pull-to-refresh header: pulling the top of the list down and
 * letting go asks the OnRefreshListener to reload; signalRefresh ends the refresh.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Pull distance in dp, scaled by screen density in onTouchEvent: at a density of 2 the finger
     * must travel more than 120 px.
     */
    private static final float PULL_DP = 60f;

    /**
     * Outside listeners go here rather than through setOnScrollListener, because init takes the
     * list's own listener slot for this view.
     */
    private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    private OnRefreshListener onRefreshListener;
    private TextView headerText;
    private ProgressBar headerProgress;
    private ImageView headerImage;
    private boolean refreshing = false;
    /**
     * Y of the down event, or -1 when the gesture began with the list scrolled past its first row;
     * -1 turns off both the pull text and the release.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        // Added with null data and as not selectable, so the header never acts as an item; it sits
        // at position 0, ahead of the adapter's rows.
        addHeaderView(header, null, false);
        // Uses super so the list itself is the registered listener. Calling setOnScrollListener
        // later would replace it and stop events reaching scrollListeners.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Shows the header as loading. */
    public void prepareForRefresh() {
        // Setting refreshing here, before the listener runs, keeps further pulls from starting a
        // second refresh.
        refreshing = true;
        headerImage.setVisibility(View.GONE);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText("Loading...");
    }

    public void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /** Ends the refresh; may be called from any thread. */
    public void signalRefresh() {
        // post runs the reset on the view's UI thread, which is why calls from a loading thread
        // work.
        post(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                headerProgress.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                headerText.setText("Pull to refresh...");
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A clickable row takes the down event, so the list sees it only here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pull = PULL_DP * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Same rule as in onInterceptTouchEvent, for down events that reach the list directly:
            // a start is kept only when position 0 is visible, otherwise -1.
            downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!refreshing && downY >= 0) {
                // Only the text changes while moving. With a 120 px pull, a finger 130 px below
                // the start shows the release text and one 100 px below shows the pull text.
                headerText.setText(event.getY() - downY > pull ? "Release to refresh..." : "Pull to refresh...");
            }
            break;
        case MotionEvent.ACTION_UP:
            // A release counts only if the first row is still visible and the finger ended more
            // than the pull distance below the start.
            if (!refreshing && downY >= 0 && getFirstVisiblePosition() == 0 && event.getY() - downY > pull) {
                prepareForRefresh();
                onRefresh();
            }
            // Reset on every up, so the next gesture needs a fresh down event.
            downY = -1;
            break;
        default:
            break;
        }
        // The event always goes on to ListView, so scrolling and item clicks work as usual
        // alongside the pull tracking.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarded in the order the listeners were added.
        for (AbsListView.OnScrollListener l : scrollListeners) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener l : scrollListeners) {
            l.onScrollStateChanged(view, scrollState);
        }
    }
}
