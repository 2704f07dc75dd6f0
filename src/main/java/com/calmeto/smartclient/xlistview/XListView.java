/*
 * Extends ListView with a text-only header and footer that follow a finger drag and turn it into
 * refresh and load-more requests. onTouchEvent adds up the vertical drag in pulled. It counts a
 * pull down only while the first row is visible and a pull up only while the last row is visible.
 * On release, a drag past threshold starts the matching request. The refreshing and loadingMore
 * flags stop further requests until the caller calls stopRefresh or stopLoadMore, and the
 * listener, if one is set, is told when each request starts.
 */
package com.calmeto.smartclient.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the list down from its
 * top further than the header height calls onRefresh; pulling it up at its end, or clicking the
 * footer, calls onLoadMore. Each shows its busy text until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
    private TextView headerText;
    private TextView footerText;
    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no previous Y position, so the first MOVE after a release counts as a drag of 0.
     */
    private float lastY = -1;
    /**
     * Total drag since the last DOWN: positive while pulling down for refresh, negative while
     * pulling up for load more.
     */
    private float pulled;
    /**
     * 50 dp converted to pixels; for example, at density 2 the value is 100 px.
     */
    private int threshold;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        threshold = (int) (50 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        headerText = newHintView(context);
        headerText.setVisibility(View.GONE);
        header.addView(headerText);
        // Passing false makes the header row not selectable, so list clicks and keys skip it.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = newHintView(context);
        footerText.setId(R.id.xlistview_footer);
        footerText.setText(R.string.xlistview_footer_normal);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText);
        addFooterView(footer, null, false);
    }

    private TextView newHintView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // The hint row is at least as tall as the drag distance that triggers a request.
        view.setMinHeight(threshold);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // While a refresh is running the header stays visible, so its busy text remains until
        // stopRefresh.
        if (!enable && !refreshing) {
            headerText.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // The normal text is restored only when no load is running, so a load in progress keeps
        // its busy text.
        if (enable && !loadingMore) {
            footerText.setText(R.string.xlistview_footer_normal);
        }
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText(R.string.xlistview_footer_normal);
    }

    private void startRefresh() {
        refreshing = true;
        headerText.setText(R.string.xlistview_header_loading);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // This guard also covers footer clicks, so tapping during a load or while loading is
        // disabled does nothing.
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footerText.setText(R.string.xlistview_footer_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the change since the last event. For example, a DOWN at y=200 followed by
                // a MOVE to y=230 gives dy=30.
                float dy = lastY < 0 ? 0 : ev.getY() - lastY;
                lastY = ev.getY();
                // A pull down starts only with a downward move at the top, but once pulled is
                // positive it keeps counting moves back up. For example, moves of +30 and +40 give
                // 70, and then -20 gives 50.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (pulled > 0 || dy > 0)) {
                    pulled += dy;
                    headerText.setVisibility(View.VISIBLE);
                    // The text switches to the ready hint only after the drag passes threshold,
                    // which shows the user that letting go will refresh.
                    headerText.setText(pulled > threshold ? R.string.xlistview_header_ready
                            : R.string.xlistview_header_normal);
                } else if (pullLoadEnabled && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (pulled < 0 || dy < 0)) {
                    pulled += dy;
                    footerText.setText(-pulled > threshold ? R.string.xlistview_footer_ready
                            : R.string.xlistview_footer_normal);
                }
                break;
            // Any other action, such as up or cancel, ends the drag. At threshold 100, pulled=120
            // starts a refresh, pulled=-150 starts a load, and pulled=60 hides the header unless a
            // refresh is running.
            default:
                lastY = -1;
                if (pulled > threshold) {
                    startRefresh();
                } else if (-pulled > threshold) {
                    startLoadMore();
                } else if (!refreshing) {
                    headerText.setVisibility(View.GONE);
                }
                pulled = 0;
                break;
        }
        // Every event is still passed to ListView, so the list scrolls normally while the header
        // and footer change.
        return super.onTouchEvent(ev);
    }
}
