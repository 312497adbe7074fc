/*
 * Scroll listener that runs long feed titles as a marquee only while the list is idle and turns it
 * off during scrolling. onScroll records the visible range, which onScrollStateChanged then walks
 * to update each row's title, and enableMarqueeOnHandler replays an idle-state pass 10 ms later.
 */
package com.welrifen.activity.podcast;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

import org.apache.commons.lang.math.RandomUtils;

public class ChannelScrollListenerMarquee implements AbsListView.OnScrollListener {
    private int firstVisibleItem;
    private int visibleItemCount;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LOG.i(this, "ScrollState: " + scrollState);
        for (int i = firstVisibleItem; i <= firstVisibleItem + visibleItemCount; i++) {
            // List positions become child indexes by subtracting the first visible position;
            // positions with no child are skipped, and every child found must contain
            // R.id.textViewItemTitle.
            View feedTitle = view.getChildAt(i - view.getFirstVisiblePosition());
            if (feedTitle != null) {

                // Enable marquee only if not scrolling.
                TextView textView = ((TextView) feedTitle.findViewById(R.id.textViewItemTitle));
                if (scrollState == SCROLL_STATE_IDLE) {
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else {
                    textView.setEllipsize(null);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @SuppressLint("HandlerLeak")
    public void enableMarqueeOnHandler(final AbsListView absListView) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ChannelScrollListenerMarquee.this.onScrollStateChanged(absListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        };
        // handleMessage ignores the message code, so only the 10 ms delay matters.
        handler.sendEmptyMessageDelayed(RandomUtils.nextInt(), 10);
    }
}
